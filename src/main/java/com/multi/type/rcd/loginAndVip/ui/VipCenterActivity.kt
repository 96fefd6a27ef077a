/*
 * Shows membership products in a horizontal list, a promotion banner with a countdown, a coupon
 * area, payment-method radio buttons and an agreement line, and starts purchases from them. Data
 * arrives through the base-class callbacks onDataLoaded and onCouponLoaded. These fill the product
 * list, start the two CountDownTimerView timers and finish by calling updateOriginalPrice, so the
 * price line matches the current coupon and selection. The selected product and the coupon are
 * held by the base class and read back with getSelectedVip and getCouponModel. The tag on
 * tvCouponDesc decides whether tapping the coupon area may claim a coupon.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import app.main.common.base.adapter.IconAdapter
import app.main.common.base.adapter.VipGoodsAdapter
import app.ads.AdConfig
import app.ui.dialog.CouponDialog
import app.ui.dialog.LoginHelper
import app.ui.dialog.VipDialogHelper
import app.login.onepass.UserSession
import app.util.click.ClickFilter

import com.multi.type.rcd.R
import com.multi.type.rcd.activity.PrivacyActivity
import com.multi.type.rcd.loginAndVip.model.CouponModel
import com.multi.type.rcd.loginAndVip.model.VipGoodsModel
import com.multi.type.rcd.util.SpanUtils
import com.multi.type.rcd.view.countdowntime.CountDownTimerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import org.jetbrains.anko.startActivity

class VipCenterActivity : BaseVipActivity() {
    lateinit var mVipContentAdapter: IconAdapter
    lateinit var mVipConfigAdapter: VipGoodsAdapter

    /**
     * start sends a user who is not logged in to LoginIndexActivity instead of this page, while
     * newIntent builds the intent with no login check.
     */
    companion object Launcher {
        @JvmStatic
        fun start(context: Context) {
            if (UserSession.instance.isLogin()) {
                context.startActivity<VipCenterActivity>()
            } else {
                LoginIndexActivity.start(context)
            }
        }
        fun newIntent(context: Context): Intent {
            return Intent(context, VipCenterActivity::class.java)
        }
    }

    /**
     * Tapping a product marks it in the adapter and stores it as the selected product. It then
     * rewrites the total price from its productPrice, or from "" when there is none, refreshes the
     * coupon-or-original price line and calls refreshPriceInfo.
     */
    fun initVipConfigList() {
        mVipConfigAdapter = VipGoodsAdapter()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvVipConfig).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvVipConfig).adapter = mVipConfigAdapter
        mVipConfigAdapter.setOnItemClickListener { _, _, position ->
                mVipConfigAdapter.setSelectedPosition(position)
                setSelectedVip(mVipConfigAdapter.getItem(position) as VipGoodsModel)
                findViewById<TextView>(R.id.tvTotalPrice)
                    .setText(buildPriceSpan(getSelectedVip()?.productPrice ?: ""))
                updateOriginalPrice(getSelectedVip()?.productOriginalPrice ?: "")
                refreshPriceInfo()
                
        }
    }

    /**
     * The content list always holds exactly one image resource, bg_vip_content.
     */
    fun initVipContentList() {
        mVipContentAdapter = IconAdapter()
        var layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(RecyclerView.HORIZONTAL)
        findViewById<RecyclerView>(R.id.rvVipContent).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.rvVipContent).setAdapter(mVipContentAdapter)
        mVipContentAdapter.setNewData(arrayListOf(R.mipmap.bg_vip_content))
    }

    /**
     * Both tags end by calling updateOriginalPrice, so the price line catches up with whatever the
     * branch loaded. For tag 10002, mVipConfigAdapter must already exist, since it is a lateinit
     * field set by initViews.
     */
    @SuppressLint("SetTextI18n")
    override fun onDataLoaded(tag: Int) {
        when (tag) {
            10001 -> {
                // A countdown of zero or less hides the countdown row, the banner and the time
                // tip, then returns before any images, title or price are set.
                if (activityConfig.downTimeMills <= 0) {
                    setCountDownVisible()
                    return
                }
                setCountDownVisible(true)

                // The product countdown runs from calcRemainderTime's result. The coupon countdown
                // gets the coupon's raw downTimeMills, which only acts as a gate inside
                // startCouponCountdown.
                val videoTime = calcRemainderTime(activityConfig.downTimeMills, 1)
                val couponTime = getCouponModel()?.downTimeMills?:0L
                startVipCountdown(videoTime, findViewById(R.id.downTimeView))
                startCouponCountdown(couponTime,findViewById(R.id.downTimeViewTip))

                Glide.with(this).load(activityConfig.saleBanner)
                    .placeholder(R.mipmap.bg_round_royal_blue_make)
                    .error(R.mipmap.bg_round_royal_blue_make)
                    .into(findViewById<ImageView>(R.id.ivVipBanner))

                Glide.with(this).load(activityConfig.backgroundUrl)
                    .placeholder(R.mipmap.bg_gradient_add_coupon)
                    .error(R.mipmap.bg_gradient_add_coupon)
                    .into(findViewById<ImageView>(R.id.ivTopBackground))

                // The card image is loaded as a Bitmap and wrapped in a BitmapDrawable because it
                // becomes the background of the countdown LinearLayout, not the content of an
                // ImageView.
                Glide.with(mContext).asBitmap().error(R.mipmap.bg_vip_card).load(
                    activityConfig.imageUrl
                ).into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?,
                    ) {
                        val drawable = BitmapDrawable(resources, resource)
                        findViewById<LinearLayout>(R.id.viewCountDown).background = drawable
                    }
                })

                // The activity name is shown followed by a full-width colon, for example "Sale"
                // becomes "Sale：".
                val vipTitle = activityConfig.activeName
                findViewById<TextView>(R.id.tvActivityTitle).setText(
                    "$vipTitle："
                )

                updateOriginalPrice(getSelectedVip()?.productOriginalPrice ?: "")
            }
            10002 -> {
                mVipConfigAdapter.setNewData(getVipConfigList())
                // setSelectedPosition is called once for each item whose isSelect is 1, in list
                // order.
                getVipConfigList().forEachIndexed { index, vipGoodsModel ->
                    if (vipGoodsModel.isSelect == 1){
                        mVipConfigAdapter.setSelectedPosition(index)
                    }
                }

                updateOriginalPrice(getSelectedVip()?.productOriginalPrice ?: "")
            }
        }
    }

    /**
     * The first span toggles buyNow's selected state, which startPurchase reads as acceptance of
     * the agreement. The second span opens PrivacyActivity with 2. LinkMovementMethod is what lets
     * the ClickableSpans receive taps, and the transparent highlight hides the tap highlight it
     * would draw.
     */
    fun initAgreementText() {
        val pactText = SpanUtils()
            .append("我已阅读并同意")
            .setClickableSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    findViewById<TextView>(R.id.buyNow).isSelected = !findViewById<TextView>(R.id.buyNow).isSelected
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.color_font_999)
                }
            })
            .append("《购买协议》")
            .setForegroundColor(ContextCompat.getColor(mContext, R.color.color_font_blue))
            .setClickableSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.start(mContext, 2)
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.color_font_blue)
                    ds.isUnderlineText = false
                }
            })
            .build()
        findViewById<TextView>(R.id.buyNow).text = pactText
        findViewById<TextView>(R.id.buyNow).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.buyNow).highlightColor = 0x00000000
    }

    /**
     * With the default false, this hides the countdown row, the banner and the time tip. With
     * true, it shows the first two and leaves viewTimeTip as it was.
     */
    fun setCountDownVisible(show:Boolean = false){
        findViewById<LinearLayout>(R.id.viewCountDown).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivVipBanner).visibility = if (show) View.VISIBLE else View.GONE
        if (!show){
            findViewById<LinearLayout>(R.id.viewTimeTip).visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateOriginalPrice(originalPrice: String) {
        if (getCouponModel() != null && isCouponAvailable()) {
            findViewById<TextView>(R.id.tvOriginPrice).text = "优惠券：${getCouponModel()?.retContent}"
            findViewById<TextView>(R.id.tvOriginPrice).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.color_font_red
                )
            )
            findViewById<TextView>(R.id.tvOriginPrice).paintFlags =
                findViewById<TextView>(R.id.tvOriginPrice).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            findViewById<TextView>(R.id.tvOriginPrice).visibility = View.VISIBLE
        } else {
            if (!TextUtils.isEmpty(originalPrice)) {
                findViewById<TextView>(R.id.tvOriginPrice).text = "原价¥${originalPrice}"
                findViewById<TextView>(R.id.tvOriginPrice).setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_font_999
                    )
                )
                findViewById<TextView>(R.id.tvOriginPrice).paintFlags =
                    findViewById<TextView>(R.id.tvOriginPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                findViewById<TextView>(R.id.tvOriginPrice).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tvOriginPrice).visibility = View.GONE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCouponLoaded(couponModel: CouponModel?) {
        if (couponModel == null) {
            findViewById<ConstraintLayout>(R.id.viewCoupon).visibility = View.GONE
            findViewById<TextView>(R.id.tvCouponDesc).text = "${getSelectedVip()?.accName}暂无优惠券"
            findViewById<TextView>(R.id.tvCouponDesc).tag = 1
            resetPriceAndTimer()
        } else {
            //优惠券没有开始时间时，隐藏倒计时提示
            if (couponModel.couponStartTime <= 0) {
                findViewById<ConstraintLayout>(R.id.viewCoupon).visibility = View.VISIBLE
                // On Huawei builds a start-less coupon is shown as "no coupon" with tag 1, so it
                // cannot be claimed from the coupon area.
                if (AdConfig.isHuawei()){
                    findViewById<TextView>(R.id.tvCouponDesc).text = "${getSelectedVip()?.accName}暂无优惠券"
                    findViewById<TextView>(R.id.tvCouponDesc).tag = 1
                } else {
                    findViewById<TextView>(R.id.tvCouponDesc).text = "点击领取优惠劵，最高享0元购"
                    findViewById<TextView>(R.id.tvCouponDesc).tag = 0
                }
                resetPriceAndTimer()
            } else {
                findViewById<ConstraintLayout>(R.id.viewCoupon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCouponDesc).text =
                    "${couponModel.vipValueByValue}优惠券立减${couponModel.price}"
                findViewById<TextView>(R.id.tvCouponDesc).tag = 1
                // The total becomes the discounted price looked up by the current product id, with
                // "" passed when there is no id.
                findViewById<TextView>(R.id.tvTotalPrice).text = buildPriceSpan(
                    getDiscountPrice(
                        getProductId()?:""
                    )
                )
                findViewById<LinearLayout>(R.id.viewTimeTip).visibility = View.VISIBLE

                val remainderTime = getCouponModel()?.downTimeMills?:0L

                startCouponCountdown(remainderTime, findViewById(R.id.downTimeViewTip))

                // The tip shows the coupon's retContent only when a product is selected and the
                // text is non-empty. Otherwise it shows the fixed default text.
                if (getSelectedVip() != null && !TextUtils.isEmpty(couponModel.retContent)){
                    findViewById<TextView>(R.id.tvCouponTimeTip).setText(couponModel.retContent)
                } else {
                    findViewById<TextView>(R.id.tvCouponTimeTip).setText("距离优惠结束仅剩")
                }
            }
        }

        updateOriginalPrice(getSelectedVip()?.productOriginalPrice ?: "")
    }

    /**
     * Returns to the no-coupon state. It rewrites tvTotalPrice from getProductId() through
     * buildPriceSpan, hides the time tip and cancels the coupon timer so its finish listener is
     * not left pending.
     */
    fun resetPriceAndTimer() {
        findViewById<TextView>(R.id.tvTotalPrice).text = buildPriceSpan(getProductId() ?: "")
        findViewById<LinearLayout>(R.id.viewTimeTip).visibility = View.GONE
        findViewById<CountDownTimerView>(R.id.downTimeViewTip).cancelDownTimer()
    }

    /**
     * The cancel always targets downTimeView, whatever downView is passed, and every caller here
     * passes downTimeView.
     */
    fun startVipCountdown(remainderTime: Long,downView: CountDownTimerView) {
        findViewById<CountDownTimerView>(R.id.downTimeView).cancelDownTimer() //先取消正在运行的倒计时
        downView.setDownTime(remainderTime)
        // When the activity ends, coupon start times are cleared and the activity is reloaded,
        // which calls onDataLoaded again.
        downView.setDownTimerListener {
            clearCouponStartTimes()
            reloadActivity()
        }
        downView.startDownTimer()
    }

    /**
     * The coupon timer runs only when the passed time is positive, the coupon is available and it
     * has a positive start time. Otherwise any running coupon timer is left untouched. The
     * duration comes from getRemainderTime(downTimeMills, 2, couponStartTime), not from
     * couponCountTime, and when it finishes it calls clearActivityStartTime.
     */
    fun startCouponCountdown(couponCountTime: Long,couponDownView: CountDownTimerView) {
        val couponStartTime = getCouponModel()?.couponStartTime?:0L
        if (couponCountTime > 0 && isCouponAvailable() && couponStartTime > 0){
            findViewById<CountDownTimerView>(R.id.downTimeViewTip).cancelDownTimer()
            val remainderTime = getRemainderTime(getCouponModel()?.downTimeMills?:0,2,getCouponModel()?.couponStartTime?:0)
            couponDownView.setDownTime(remainderTime)

            couponDownView.setDownTimerListener {
                clearActivityStartTime()
            }
            couponDownView.startDownTimer()
        }
    }

    /**
     * For non-members with coupons, CouponDialog gets the main countdown's current milliseconds.
     * Using a coupon proceeds with the base exit, while closing the dialog claims the coupons and
     * keeps the page open. Non-members with no coupons see VipDialogHelper, and closing it
     * proceeds with the exit. Members exit directly.
     */
    override fun checkCouponBeforeExit() {
        if (!UserSession.instance.isVip()) {
            if (activityModel.couponList != null && activityModel.couponList!!.isNotEmpty()) {
                CouponDialog.show(
                    mContext,
                    activityModel,
                    findViewById<CountDownTimerView>(R.id.downTimeView).currentMills,
                    object : CouponDialog.CouponListener {
                        override fun onUse() {
                            super@VipCenterActivity.checkCouponBeforeExit()
                        }

                        override fun onClose() {
                            showSuccessTip("优惠券已领取")
                            enableCoupons()
                        }
                    })
            } else {
                VipDialogHelper.show(mContext, object : VipDialogHelper.Listener {
                    override fun onClose() {
                        super@VipCenterActivity.checkCouponBeforeExit()
                    }
                })
            }
        } else {
            super@VipCenterActivity.checkCouponBeforeExit()
        }
    }

    /**
     * The base setup runs first. The top-bar back button is routed through checkCouponBeforeExit,
     * so leaving can be held back by the coupon dialogs. The bar is made fully transparent, and
     * then the lists, payment options and agreement text are built.
     */
    override fun initViews() {
        super.initViews()
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .setTitle("会员中心")
            .setTextColor(Color.BLACK)
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { view ->
                checkCouponBeforeExit()
            }
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)

        initVipConfigList()
        initVipContentList()
        initPayOptions(findViewById(R.id.rbWechat),findViewById(R.id.rbAlipay))
        initAgreementText()
    }

    /**
     * The guards run in order: fast-click filter, lifetime member (vipType "0"), no payment method
     * chosen, and then an empty or null product id. The default vipGoodsModel is read at call
     * time. The first argument to pay is true when WeChat is checked and false when Alipay is.
     */
    fun startPurchase(productId: String?,vipGoodsModel:VipGoodsModel? = getSelectedVip()) {
        if (ClickFilter.isFastClick())
            return

        if (UserSession.instance.isVip() && UserSession.instance.getVipType() == "0") {
            showWarningTip("您已经是永久会员了")
            return
        }

        if (!findViewById<RadioButton>(R.id.rbAlipay).isChecked &&
            !findViewById<RadioButton>(R.id.rbWechat).isChecked
        ) {
            showWarningTip("请选择支付方式")
            return
        }

        if (productId.isNullOrEmpty()) {
            showToast("会员数据加载失败")
            return
        }
        if (findViewById<TextView>(R.id.buyNow).isSelected){
            pay(findViewById<RadioButton>(R.id.rbWechat).isChecked, vipGoodsModel)
        } else {
            // Without agreement acceptance, the LoginHelper dialog is shown. Its onOpenVip marks
            // the agreement as accepted and then pays with the same method and product.
            LoginHelper.show(mContext,object : LoginHelper.VipListener{
                override fun onOpenVip() {
                    findViewById<TextView>(R.id.buyNow).setSelected(true)
                    pay(findViewById<RadioButton>(R.id.rbWechat).isChecked, vipGoodsModel)
                }
            })
        }

    }

    @SuppressLint("SetTextI18n")
    fun vipBtnClick(view: View) {
        if (view == findViewById<TextView>(R.id.openVip)) {
            startPurchase(getProductId())
        } else if (view == findViewById<ImageView>(R.id.ivVipBanner)) {
            if (activityConfig.activeType == 3) {
                if (getVipConfigList().isEmpty() || getVipConfigList().size <= 0) {
                    showWarningTip("会员数据加载失败")
                    return
                }
                startPurchase(getVipConfigList()[0].productPrice,getVipConfigList()[0])
            }
        } else if (view == findViewById<TextView>(R.id.buyNow)) {
            PrivacyActivity.start(this, 2)
        } else if (view == findViewById<ConstraintLayout>(R.id.viewCoupon)) {
            if (ClickFilter.isFastClick()) {
                return
            }
            // The tag is compared with 1. When no tag has been set yet, the comparison is false,
            // so the coupon is claimed.
            val status = findViewById<TextView>(R.id.tvCouponDesc).tag
            if (status == 1) {
                return
            }
            showSuccessTip("优惠券已领取")
            enableCoupons()
        }

    }

    /**
     * Only an error for request 10001 is handled, and it hides the countdown section. All other
     * tags are ignored.
     */
    override fun onTradeError(requestTag: Int) {
        when (requestTag) {
            10001 -> {
                setCountDownVisible()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_center
    }

    override fun getTopBarView(): View {
        return findViewById<QMUITopBarLayout>(R.id.topBar)
    }

    /**
     * Both timers are cancelled before the base teardown runs, so neither finish listener,
     * including the one that reloads the activity, is left running.
     */
    override fun onDestroy() {
        findViewById<CountDownTimerView>(R.id.downTimeView)?.cancelDownTimer()
        findViewById<CountDownTimerView>(R.id.downTimeViewTip)?.cancelDownTimer()
        super.onDestroy()
    }
    override fun getPageType(): Int {
        return BasePayActivity.PageTypeEnum.PAGE_TYPE_VIP.type
    }
}
