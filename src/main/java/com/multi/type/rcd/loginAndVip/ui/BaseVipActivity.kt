/*
 * Manages VIP coupons on top of BasePayActivity. It fetches the activity config and the server
 * coupon list, keeps coupon start times in the LitePal CouponModel table keyed by vipType, and
 * chooses the coupon shown for the selected VIP product. initCouponState runs first: it reads the
 * enable flag from the getSpUtils store and loads the local rows, then makes the request. When a
 * response carries coupons, enabling, syncing and refreshCoupon run in that order, so stored start
 * times reach the server coupons before one is chosen. The methods share coupons, allCoupons and
 * currentCoupon as mutable state.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.text.TextUtils
import app.ads.AdConfig
import app.login.onepass.UserSession
import com.rxjava.rxlife.RxLife
import com.multi.type.rcd.loginAndVip.model.ActivityConfigModel
import com.multi.type.rcd.loginAndVip.model.CouponModel
import com.multi.type.rcd.loginAndVip.model.VipActivityModel
import io.reactivex.rxjava3.functions.Consumer
import rxhttp.wrapper.param.RxHttp
import org.litepal.LitePal

abstract class BaseVipActivity : BasePayActivity() {
    /**
     * 该list是从服务器拉取的配置项
     */
    protected var coupons: ArrayList<CouponModel>? = null //服务器拉取的优惠券
    /**
     * Local table rows, reloaded after bulk writes so they reflect the saved start times. The
     * field is null until initCouponState or startCouponTimers fills it.
     */
    private var allCoupons: List<CouponModel>? = null //本地存储的优惠券
    /**
     * Set only by refreshCoupon. getCouponModel returns it, and every onCouponLoaded call receives
     * it.
     */
    var currentCoupon: CouponModel? = null

    var activityKey = "YOUR_ACTIVITY_KEY"
    var activityModel = VipActivityModel()
    /**
     * Replaced by a fresh model whenever the response obj is null, so callers never see null here.
     */
    var activityConfig = ActivityConfigModel()

    fun reloadActivity() {
        requestActivityConfig()
        loadVipPrices(false)
    }

    /**
     * Runs the base clear first, then zeroes the start time only for coupons whose vipType equals
     * the selected productKey. The server list changes in memory only, while local rows are saved.
     * The UI is re-notified with the unchanged currentCoupon.
     */
    @Override
    override fun clearActivityStartTime() {
        super.clearActivityStartTime()
        coupons?.forEach {
            if (TextUtils.equals(getSelectedVip()?.productKey, it.vipType)) {
                it.couponStartTime = 0
            }
        }
        allCoupons?.forEach {
            if (TextUtils.equals(getSelectedVip()?.productKey, it.vipType)) {
                it.couponStartTime = 0
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        onCouponLoaded(currentCoupon)
    }

    override fun getCouponModel() = currentCoupon

    fun requestActivityConfig() {
        var request = RxHttp.postForm("api/vip/queryActivityConfig")
        request.add("key", activityKey)
        request.add("userId", UserSession.instance.userId)
        request.add("isNewOld", 1)
        // The result arrives on the main thread, bound to this screen's lifecycle through RxLife.
        // Only request or parse failures reach onTradeError(10001); a reply whose code is not 200
        // triggers neither callback.
        request
            .asClass(VipActivityModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer {
                if (it.code == 200) {
                    activityModel = it
                    coupons = it.couponList as ArrayList<CouponModel>?
                    if (it.obj != null) {
                        activityConfig = it.obj!!
                    } else {
                        activityConfig = ActivityConfigModel()
                    }
                    // Coupon steps run only for a non-empty list. enableCoupons may stamp start
                    // times, syncCouponStartTimes then copies stored times, and refreshCoupon
                    // chooses from the result.
                    if ((coupons?.size ?: 0) > 0) {
                        if (AdConfig.isHuawei()) {
                            enableCoupons()
                        }
                        syncCouponStartTimes()
                        refreshCoupon()
                    }
                    // Stores the activity start time once, and only when none is stored yet and
                    // the config asks for it.
                    if (getActivityStartTime() <= 0 && activityConfig.isNeedSaveStartTime) {
                        saveActivityStartTime("key_activity_start_time")
                    }
                    onDataLoaded(10001)
                }
            }, Consumer {
                onTradeError(10001)
            })
    }

    fun enableCoupons() {
        getSpUtils().putBoolean("key_is_has_coupon", true)
        // The first enable (flag still false) restarts every server coupon at the current time. An
        // already-enabled state stamps only coupons under 1000 ms. The flag is set to true
        // afterwards, so the following syncCouponStartTimes call runs.
        if (!isCouponEnabled()) {
            startCouponTimers()
        } else {
            activateCouponsIfNeeded()
        }
        setCouponEnabled(true)
        if (getSelectedVip() != null) {
            refreshCoupon() //当boolean变化后：刷新
        }
    }

    /**
     * 开始计时优惠券检查并保存更新
     */
    fun startCouponTimers() {
        // Overwrites any earlier start time with the current time, then reloads allCoupons from
        // the table.
        coupons?.forEach {
            it.couponStartTime = System.currentTimeMillis()
            it.saveOrUpdate("viptype=?", it.vipType)
        }//设置成立即开始计时

        allCoupons = LitePal.findAll(CouponModel::class.java)

    }

    /**
     * 从服务器同步激活的优惠券信息到本地
     */
    fun syncCouponStartTimes() {
        // Does nothing while coupons are disabled. Each server coupon takes the start time of the
        // stored row with the same vipType, and the last match wins. For example, server "A" at 0
        // and stored "A" at 1700 give server "A" 1700. Stored rows whose vipType is absent from
        // the server list are then deleted.
        if (isCouponEnabled()) {
            //如果本地的优惠券缓存到了，就同步时间一致性
            coupons?.forEach { coupon ->
                allCoupons?.forEach {
                    if (TextUtils.equals(it.vipType, coupon.vipType)) {
                        coupon.couponStartTime = it.couponStartTime
                    }
                }
                coupon.saveOrUpdate("viptype=?", coupon.vipType)
            }
            allCoupons?.forEach {
                var dele = true
                coupons?.forEach { coupon ->
                    if (TextUtils.equals(it.vipType, coupon.vipType)) {
                        dele = false
                    }
                }
                //如果本地缓存的优惠券不在服务器取的优惠券内，那么就清除该缓存的优惠券
                if (dele) {
                    it.delete()
                }
            }
            allCoupons = LitePal.findAll(CouponModel::class.java)
        }
    }

    @Override
    override fun initCouponState() {

        // Coupons are enabled if the stored flag is true or the AdConfig check passes.
        setCouponEnabled(
            getSpUtils().getBoolean(
                "key_is_has_coupon",
                false
            ) || AdConfig.isHuawei()
        )
        allCoupons = LitePal.findAll(CouponModel::class.java)

        // allCoupons was read before this delete, so it keeps the old rows in memory until the
        // next reload.
        if (!isCouponEnabled()) {
            //关闭优惠券功能后需要清理所有优惠券缓存
            LitePal.deleteAll(CouponModel::class.java)
        }
        requestActivityConfig()
    }

    /**
     * Keeps the stored rows but zeroes their times, switches coupons off in memory and in storage,
     * and re-notifies the UI without choosing a new coupon.
     */
    fun clearCouponStartTimes() {
        coupons?.forEach {
            it.couponStartTime = 0
        }
        allCoupons?.forEach {
            it.couponStartTime = 0 //清除时间就行，优惠券内容不清除
            it.saveOrUpdate("viptype=?", it.vipType)
        }
        setCouponEnabled(false)
        getSpUtils().putBoolean("key_is_has_coupon", false)
        onCouponLoaded(currentCoupon)
    }


    @Override
    override fun refreshCoupon() {
        // The base refresh runs before the coupon is chosen and published.
        super.refreshCoupon()
        currentCoupon = findValidCoupon()
        onCouponLoaded(currentCoupon)
    }

    /**
     * Returns the first coupon whose vipType equals the selected productKey and whose start time
     * is non-negative. For example, productKey "month" with vipTypes ["year","month"] returns the
     * second. A null list returns null without asking super; a list with no match falls through to
     * super.
     */
    override fun findValidCoupon(): CouponModel? {
        coupons?.forEach {
            if (TextUtils.equals(
                    getSelectedVip()?.productKey,
                    it.vipType
                ) && it.couponStartTime >= 0L
            ) {
                return it
            }
        } ?: return null
        return super.findValidCoupon()
    }

    /**
     * A start time under 1000 ms counts as not started (for example 0 after a clear); such coupons
     * get the current time and are saved. Coupons already started keep their time. allCoupons is
     * not reloaded afterwards.
     */
    fun activateCouponsIfNeeded() {
        coupons?.forEach {
            if (it.couponStartTime < 1000L) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate(
                    "viptype=?", it.vipType
                )
            }
        }
        allCoupons?.forEach {
            if (it.couponStartTime < 1000L) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate(
                    "viptype=?", it.vipType
                )
            }
        }
    }

}
