/*
 * Shows a full-screen payment page for one VIP product, built on BasePayActivity, which supplies
 * the goods data, the current selection and the pay call. initViews wires the close icon, the
 * payment options and the agreement line, and creates the list adapter that onDataLoaded later
 * fills with a product and a price-drop line. Payment state lives in view flags: the selected
 * state of the WeChat and Alipay icons picks the channel, and the selected state of the buyNow
 * text records agreement. startPay checks these in order before calling pay, and asks for
 * agreement through LoginHelper when it is missing.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.onepass.UserSession
import app.util.click.ClickFilter
import app.util.MathUtils
import app.ui.dialog.LoginHelper
import app.ui.dialog.VipDialogHelper
import app.main.common.base.adapter.VipGoodsRemarkAdapter
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.PrivacyActivity
import com.multi.type.rcd.loginAndVip.model.VipGoodsModel
import com.multi.type.rcd.util.SpanUtils
import com.multi.type.rcd.view.MaxLimitRecyclerView

/**
 * VIP支付Activity
 */
@SuppressLint("SetTextI18n")
class VipPayForeverActivity : BasePayActivity() {

    /**
     * Created in initVipList; it shows the selected product, or the fallback goods when none is
     * selected.
     */
    lateinit var mVipConfigAdapter: VipGoodsRemarkAdapter
    override fun onDataLoaded(tag: Int) {
        // Only tag 10002 (the goods) fills the list; other tags leave it untouched.
        if (tag == 10002) {
            // A selected product wins, and the list then holds just that one item.
            val selectedVip = getSelectedVip()
            val useDefaultVipList: ArrayList<VipGoodsModel> =
                if (selectedVip != null) arrayListOf(selectedVip) else arrayListOf()

            //回退到直接设置默认VIP商品信息
            if (useDefaultVipList.isEmpty()) {
                // Every entry whose productKey is "0" is selected in turn and added, so with
                // several matches all are listed but the last one stays selected.
                for (vipGoods in getVipConfigList()) {
                    if (TextUtils.equals(vipGoods.productKey, "0")) {
                        setSelectedVip(vipGoods)
                        useDefaultVipList.add(vipGoods)
                    }
                }
            }
            mVipConfigAdapter.setList(useDefaultVipList)

            //更新降价描述
            val vipPrice = getSelectedVip()?.subPrice
            // The drop amount is shown only when subPrice is positive; for example, a subPrice of
            // 10 gives the name, the label and the formatted 10, while null or 0 leaves only the
            // name and the label.
            if (vipPrice != null && vipPrice > 0) {
                findViewById<TextView>(R.id.tvVipDesc).text =
                    "${getSelectedVip()?.productName}直降：${MathUtils.format(vipPrice)}"
            } else {
                findViewById<TextView>(R.id.tvVipDesc).text =
                    "${getSelectedVip()?.productName}直降"
            }
        }
    }


    override fun finish() {
        super.finish()
        // Runs after super.finish so it sets this exit animation: the page slides out to the
        // bottom, and 0 leaves the page underneath unanimated.
        overridePendingTransition(0, R.anim.anim_slide_out_bottom)
    }

    override fun getPageType(): Int {
        return PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_pay_forever
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with finish: the page slides in from the bottom and the page beneath does not
        // animate.
        overridePendingTransition(R.anim.anim_slide_in_bottom, 0)
    }

    fun initVipList() {
        mVipConfigAdapter = VipGoodsRemarkAdapter()
        findViewById<MaxLimitRecyclerView>(R.id.rvVipConfig).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvVipConfig).adapter = mVipConfigAdapter
    }

    override fun initViews() {
        val window = this.window
        val lp = window.attributes
        // Stretching the window on both axes lets the layout fill the screen; the attributes take
        // effect only when they are assigned back to the window.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp

        val ivClose = findViewById<ImageView>(R.id.ivClose)
        // The close icon leaves the sheet; a user not logged in first sees the retention dialog.
        ivClose.setOnClickListener { closeSheet() }

        // 支付方式选择
        updatePayOptions(
            findViewById<LinearLayout>(R.id.viewWechat),
            findViewById<LinearLayout>(R.id.viewAlipay),
            findViewById<ImageView>(R.id.ivWechat),
            findViewById<ImageView>(R.id.ivAlipay)
        )
        // 协议文本处理
        setupAgreementText()
        // initVipList must run in initViews, because onDataLoaded uses the lateinit adapter and
        // throws if it is not yet set.
        initVipList()
    }

    /**
     * When not logged in, the retention dialog is shown and the sheet is left only from its
     * leave callback; a logged-in user leaves at once.
     */
    override fun closeSheet() {
        if (!UserSession.instance.isLogin()) {
            VipDialogHelper.show(mContext, object : VipDialogHelper.Listener {
                override fun onClose() {
                    // Calls the base closeSheet directly, skipping this override, so the dialog is
                    // not shown a second time.
                    super@VipPayForeverActivity.closeSheet()
                }
            })
        } else {
            super.closeSheet()
        }
    }

    override fun getTopBarView(): View {
        return findViewById<ConstraintLayout>(R.id.topBar)
    }

    fun vipBtnClick(view: View) {
        // Views are matched against the looked-up views by identity, and any other view does
        // nothing. Tapping a channel makes its icon the only selected one, and startPay reads that
        // state.
        when (view) {
            findViewById<LinearLayout>(R.id.viewWechat) -> {
                findViewById<ImageView>(R.id.ivWechat).isSelected = true
                findViewById<ImageView>(R.id.ivAlipay).isSelected = false
            }

            findViewById<LinearLayout>(R.id.viewAlipay) -> {
                findViewById<ImageView>(R.id.ivWechat).isSelected = false
                findViewById<ImageView>(R.id.ivAlipay).isSelected = true
            }

            findViewById<TextView>(R.id.openVip) -> {
                // The price is passed only so that startPay can stop when it is missing.
                startPay(getSelectedVip()?.productPrice)
            }

            findViewById<TextView>(R.id.tvGoVip) -> {
                VipCenterActivity.start(mContext)
                finish()
            }
        }
    }

    /**
     * The default vip is read when the call is made, so a later change of selection does not
     * affect a pending LoginHelper callback.
     */
    fun startPay(price: String?, vip: VipGoodsModel? = getSelectedVip()) {
        // Quick repeated taps are dropped before any other check runs.
        if (ClickFilter.isFastClick()) {
            return
        }
        // A logged-in user whose VIP type is "0" is told they already hold the permanent
        // membership and no payment starts.
        if (UserSession.instance.isLogin() && UserSession.instance.getVipType() == "0") {
            showWarningTip("您已经是永久会员了")
            return
        }

        // If neither icon is selected, no channel has been chosen.
        if (!findViewById<ImageView>(R.id.ivAlipay).isSelected && !findViewById<ImageView>(R.id.ivWechat).isSelected) {
            showWarningTip("请选择支付方式")
            return
        }

        if (price.isNullOrEmpty()) {
            showToast("会员数据加载失败")
            return
        }

        // This selected flag is the agreement tick that setupAgreementText toggles.
        if (findViewById<TextView>(R.id.buyNow).isSelected) {
            pay(
                findViewById<ImageView>(R.id.ivWechat).isSelected,
                vip
            )
        } else {
            // Without agreement, payment waits for the onOpenVip callback, which ticks the
            // agreement itself and then pays with the channel selected at that moment.
            LoginHelper.show(mContext, object : LoginHelper.VipListener {
                override fun onOpenVip() {
                    findViewById<TextView>(R.id.buyNow).isSelected = true
                    pay(
                        findViewById<ImageView>(R.id.ivWechat).isSelected,
                        vip
                    )
                }
            })
        }
    }

    /**
     * 设置协议文本（处理点击事件）
     */
    fun setupAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        spanUtils.setClickableSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Tapping the lead-in text flips the agreement flag that startPay checks.
                    findViewById<TextView>(R.id.buyNow).isSelected =
                        !findViewById<TextView>(R.id.buyNow).isSelected
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Keeps the lead-in grey instead of the default link colour.
                    ds.color = ContextCompat.getColor(mContext, R.color.color_font_999)
                }
            }
        )
        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(mContext, R.color.black))
        spanUtils.setClickableSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.start(mContext, 2)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.black)
                    // The agreement title stays black and is not underlined like a link.
                    ds.isUnderlineText = false
                }
            }
        )
        findViewById<TextView>(R.id.buyNow).text = spanUtils.build()
        // LinkMovementMethod is what passes taps to the ClickableSpans; without it neither span
        // responds. The transparent highlight hides the tap background.
        findViewById<TextView>(R.id.buyNow).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.buyNow).highlightColor = Color.TRANSPARENT
    }

}
