/*
 * Loads a VIP promotion config from the server and keeps its coupon list in step with coupon rows
 * stored through LitePal, keyed by vipType. It then picks the coupon that matches the selected VIP
 * product. initCouponState starts the flow: it sets the coupon-enabled flag, loads stored rows
 * into savedCoupons and calls queryActivityConfig. On success that call may enable coupons, merge
 * start times and reselect the coupon. Results reach subclasses through onCouponLoaded,
 * onDataLoaded and onTradeError, the last two with code 10001.
 */
package com.multi.type.rcd.loginAndVip.ui.base

import android.text.TextUtils

import app.ads.AdConfig

import com.rxjava.rxlife.RxLife

import app.login.onepass.UserSession

import com.multi.type.rcd.loginAndVip.model.ActivityConfigModel
import com.multi.type.rcd.loginAndVip.model.CouponModel
import com.multi.type.rcd.loginAndVip.model.VipActivityModel
import com.multi.type.rcd.loginAndVip.ui.BasePayActivity

import io.reactivex.rxjava3.functions.Consumer

import java.util.ArrayList

import org.litepal.LitePal

import rxhttp.wrapper.param.RxHttp

abstract class BaseVipActivity : BasePayActivity() {
    var vipActivityModel: VipActivityModel? = null
    var coupons: ArrayList<CouponModel>? = null
    var selectedCoupon: CouponModel? = null
    var savedCoupons: List<CouponModel>? = null
    var activityConfig: ActivityConfigModel = ActivityConfigModel()
    var activityKey: String = "YOUR_ACTIVITY_KEY"

    /**
     * Runs the superclass refresh first, then reselects from the current list and passes the
     * result, possibly null, to onCouponLoaded.
     */
    override fun refreshCoupon() {
        super.refreshCoupon()
        selectedCoupon = findValidCoupon()
        onCouponLoaded(selectedCoupon)
    }

    fun queryActivityConfig() {
        RxHttp.postForm("api/vip/queryActivityConfig")
            .add("key", activityKey)
            .add("userId", UserSession.instance.userId)
            .add("isNewOld", 1)
            .asClass(VipActivityModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer { model: VipActivityModel? ->
                if (model!!.code == 200) {
                    // Only a 200 response changes state; any other code is ignored and no callback
                    // fires.
                    vipActivityModel = model
                    coupons = model.couponList as ArrayList<CouponModel>?
                    activityConfig = model.obj ?: ActivityConfigModel()
                    // With an empty or null coupon list, coupons are neither stored nor rebound,
                    // and the coupon state stays as initCouponState set it.
                    if ((coupons?.size ?: 0) > 0) {
                        // On Huawei builds, onCouponAvailable turns coupons on before syncCoupons,
                        // so the merge below actually runs.
                        if (AdConfig.isHuawei()) {
                            onCouponAvailable()
                        }
                        syncCoupons()
                        refreshCoupon()
                    }
                    // The activity start time is written once: only when none is recorded yet and
                    // the config asks for it.
                    if (activityStartTime <= 0 && activityConfig.isNeedSaveStartTime) {
                        saveActivityStartTime("key_activity_start_time")
                    }
                    onDataLoaded(10001)
                }
            }, Consumer { throwable: Throwable? ->
                onTradeError(10001)
            })
    }

    /**
     * Stamps every fetched coupon with the current time, replacing any earlier value, and upserts
     * the rows by vipType; then reloads the cache so it matches the table.
     */
    fun saveCouponStartTimes() {
        coupons?.let {
            for (couponModel in it) {
                couponModel.couponStartTime = System.currentTimeMillis()
                couponModel.saveOrUpdate("viptype=?", couponModel.vipType)
            }
        }
        savedCoupons = LitePal.findAll(CouponModel::class.java)
    }

    // Only coupons that have no start time yet get the current time
    fun initCouponStartTimes() {
        coupons?.let {
            for (couponModel in it) {
                // Values below 1000 count as unset: a stored 0 becomes now, while a real
                // epoch-millisecond time is kept.
                if (couponModel.couponStartTime < 1000) {
                    couponModel.couponStartTime = System.currentTimeMillis()
                    couponModel.saveOrUpdate("viptype=?", couponModel.vipType)
                }
            }
        }
        savedCoupons?.let {
            for (couponModel in it) {
                if (couponModel.couponStartTime < 1000) {
                    couponModel.couponStartTime = System.currentTimeMillis()
                    couponModel.saveOrUpdate("viptype=?", couponModel.vipType)
                }
            }
        }
    }

    /**
     * Returns the first fetched coupon whose vipType equals the selected product key and whose
     * start time is not negative, else defers to the superclass; a null list returns null without
     * asking the superclass.
     */
    override fun findValidCoupon(): CouponModel? {
        if (coupons == null) {
            return null
        }
        coupons?.forEachIndexed { index, coupon ->
            if (TextUtils.equals(selectedVip?.productKey, coupon.vipType) && coupon.couponStartTime >= 0) {
                return coupon
            }
        }
        return super.findValidCoupon()
    }

    // Carries stored start times over to the fetched coupons and deletes stored coupons no longer offered
    fun syncCoupons() {
        // Merging only happens while coupons are enabled; otherwise initCouponState has already cleared
        // the stored coupons and there is nothing to carry over.
        if (isCouponEnabled()) {
            // Each fetched coupon takes the start time of the stored row with the same vipType
            // (the last match wins) and is upserted.
            coupons?.forEachIndexed { index, coupon ->
                savedCoupons?.let {
                    for (savedCoupon in it) {
                        if (TextUtils.equals(savedCoupon.vipType, coupon.vipType)) {
                            coupon.couponStartTime = savedCoupon.couponStartTime
                        }
                    }
                }
                coupon.saveOrUpdate("viptype=?", coupon.vipType)
            }
            savedCoupons?.forEach {
                var match = false
                // The return inside this anonymous function ends only the current iteration, but
                // match stays true.
                coupons?.forEachIndexed(fun (index, coupon) {
                    if (TextUtils.equals(it.vipType, coupon.vipType)) {
                        match = true
                        return
                    }
                })
                if (!match) {
                    it.delete()
                }
            }
            // Reloads so the cache reflects the upserts and deletions above.
            savedCoupons = LitePal.findAll(CouponModel::class.java)
        }
    }

    fun onCouponAvailable() {
        // The flag is persisted, so initCouponState enables coupons on later launches.
        spUtils.putBoolean("key_is_has_coupon", true)
        // If coupons were off, every start time restarts now; if already on, only unset ones are
        // filled.
        if (!isCouponEnabled()) {
            saveCouponStartTimes()
        } else {
            initCouponStartTimes()
        }
        setCouponEnabled(true)
        if (selectedVip != null) {
            refreshCoupon()
        }
    }

    override fun initCouponState() {
        // Enabled if the flag was stored earlier or on Huawei builds.
        setCouponEnabled(spUtils.getBoolean("key_is_has_coupon", false) || AdConfig.isHuawei())
        savedCoupons = LitePal.findAll(CouponModel::class.java)
        if (!isCouponEnabled()) {
            LitePal.deleteAll(CouponModel::class.java)
        }
        // Queried after savedCoupons is loaded, so syncCoupons can merge against it.
        queryActivityConfig()
    }

}
