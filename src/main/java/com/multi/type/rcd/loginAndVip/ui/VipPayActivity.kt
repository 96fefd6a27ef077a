/*
 * Shows a full-screen membership purchase page that slides in from the bottom, lists the chosen
 * membership item, and lets the user pick one of two payment options and accept a purchase
 * agreement before paying. Page state lives in view flags: the isSelected of ivWechat and ivAlipay
 * records the payment channel, and buyNow's isSelected records that the agreement was accepted.
 * startPay reads these flags, and the click handlers and agreement spans set them. initVipList
 * must create the adapter before onDataLoaded fills it.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.content.Context
import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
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
import app.main.common.base.adapter.VipGoodsAdapter

import com.multi.type.rcd.R
import com.multi.type.rcd.activity.PrivacyActivity
import com.multi.type.rcd.loginAndVip.model.VipGoodsModel
import com.multi.type.rcd.util.SpanUtils
import com.multi.type.rcd.view.MaxLimitRecyclerView

import org.jetbrains.anko.internals.AnkoInternals

class VipPayActivity : BasePayActivity() {

    companion object {
        @JvmStatic
        fun launch(context: android.content.Context) {
            // Only logged-in users reach this page; everyone else is sent to the login screen. No
            // extras are passed.
            if (UserSession.instance.isLogin()) {
                AnkoInternals.internalStartActivity(context, VipPayActivity::class.java, arrayOf())
            } else {
                LoginIndexActivity.start(context)
            }
        }
    }
    /**
     * lateinit, so onDataLoaded throws if it runs before initVipList has assigned this.
     */
    lateinit var mVipConfigAdapter: VipGoodsAdapter

    override fun getLayoutId(): Int = R.layout.activity_vip_pay

    override fun getTopBarView(): View = findViewById<ConstraintLayout>(R.id.topBar)

    override fun getPageType(): Int = BasePayActivity.PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the slide-out in finish, so the page enters and leaves from the bottom.
        overridePendingTransition(R.anim.anim_slide_in_bottom, 0)
    }

    override fun initViews() {
        // Stretches the window to fill the screen both ways. The attributes are assigned back so
        // the window applies the change.
        val params = window.attributes.apply {

            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
        window.attributes = params

        findViewById<ImageView>(R.id.ivClose).setOnClickListener { onBackPressed() }
        val mVipTitle = findViewById<TextView>(R.id.tvVipDesc)
        // Placeholder header; onDataLoaded replaces it once the goods arrive.
        mVipTitle.text = "开通" + resources.getString(R.string.app_name) + "会员享如下4大权益"
        setupAgreement()

        initVipList()
        updatePayOptions(findViewById(R.id.viewWechat), findViewById(R.id.viewAlipay), findViewById(R.id.ivWechat),
            findViewById(R.id.ivAlipay))
    }

    fun initVipList() {
        mVipConfigAdapter = VipGoodsAdapter()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // The same view is looked up twice, once as MaxLimitRecyclerView for the layout manager
        // and once as RecyclerView for the adapter.
        findViewById<MaxLimitRecyclerView>(R.id.rvVipConfig).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvVipConfig).adapter = mVipConfigAdapter
    }

    override fun onDataLoaded(tag: Int) {
        // Only tag 10002 (the goods) is handled; other tags leave the list and header untouched.
        if (tag == 10002) {
            // Fall back to the permanent membership ("0") when nothing is selected yet
            var data = listOfNotNull(getSelectedVip()).toMutableList()
            // Every config whose productKey is "0" is added, and each one is selected in turn.
            // With keys "1","0","0", both "0" items are listed and the last one stays selected.
            if (data.isEmpty()) {
                for (datum in getVipConfigList()) {
                    if (TextUtils.equals(datum.productKey, "0")) {
                        setSelectedVip(datum)
                        data.add(datum)

                    }
                }
            }
            // Holds one item when a selection already existed, otherwise zero or more "0" items.
            mVipConfigAdapter.setNewData(data)

            val subPrice = getSelectedVip()?.subPrice
            // A positive discount adds the formatted amount after the name. For example, subPrice
            // 10 gives "name直降：" followed by MathUtils.format(10). Zero or null shows the name
            // alone.
            if (subPrice != null && subPrice > 0) {
                findViewById<TextView>(R.id.tvVipDesc).text =
                    "${getSelectedVip()?.productName}直降：${MathUtils.format(subPrice)}"
            } else {
                findViewById<TextView>(R.id.tvVipDesc).text = "${getSelectedVip()?.productName}直降"
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.anim_slide_out_bottom)
    }


    /**
     * The first span works as a checkbox: tapping it flips buyNow's selection, which startPay
     * treats as agreement accepted. The second span opens PrivacyActivity with 2.
     */
    fun setupAgreement() {
        var vipAndSVipSp = SpanUtils()
        vipAndSVipSp.append("我已阅读并同意")
        vipAndSVipSp.setClickableSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                findViewById<TextView>(R.id.buyNow).isSelected = !findViewById<TextView>(R.id.buyNow).isSelected
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.color_font_999)
            }
        })

        vipAndSVipSp.append("《购买协议》")
        vipAndSVipSp.setForegroundColor(ContextCompat.getColor(mContext, R.color.color_font_blue))
        vipAndSVipSp.setClickableSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(mContext, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.color_font_blue)
                ds.isUnderlineText = false
            }
        })
        findViewById<TextView>(R.id.buyNow).text = vipAndSVipSp.build()
        // Without LinkMovementMethod the ClickableSpans get no taps. The transparent highlight
        // hides the tap flash.
        findViewById<TextView>(R.id.buyNow).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.buyNow).highlightColor = android.graphics.Color.TRANSPARENT
    }
    /**
     * Finds the action by comparing the clicked view with views looked up by id. The two payment
     * icons are kept mutually exclusive.
     */
    fun vipBtnClick(view: View) {
        if (view == findViewById<View>(R.id.viewWechat)) {
            findViewById<ImageView>(R.id.ivWechat).isSelected = true
            findViewById<ImageView>(R.id.ivAlipay).isSelected = false
        } else if (view == findViewById<View>(R.id.viewAlipay)) {
            findViewById<ImageView>(R.id.ivWechat).isSelected = false
            findViewById<ImageView>(R.id.ivAlipay).isSelected = true
        } else if(view == findViewById<TextView>(R.id.openVip)){
            startPay(getProductId())
        } else if(view == findViewById<TextView>(R.id.tvGoVip)) {
            // let only sequences finish after the launch; its value is unused.
            VipCenterActivity.Launcher.start(mContext).let {
                finish()
            }
        }
    }
    /**
     * Checks run in order: fast-click filter, already a member, no payment channel, empty key.
     * Each failure stops without paying. pay receives true for the wechat channel and false for
     * alipay.
     */
    fun startPay(vipKey: String?, vipModel: VipGoodsModel? = getSelectedVip()) {
        if (ClickFilter.isFastClick()) return
        if (UserSession.instance.isVip()) { // 处理已经是会员的情况
            showWarningTip("您已经是会员了")
            return
        }
        if (!findViewById<ImageView>(R.id.ivAlipay).isSelected && !findViewById<ImageView>(R.id.ivWechat).isSelected) {
            showWarningTip("请选择支付方式")
            return
        }
        if (vipKey == null || vipKey.isEmpty()) {
            showToast("会员数据加载失败")
            return
        }

        if (findViewById<TextView>(R.id.buyNow).isSelected) {
            pay(findViewById<ImageView>(R.id.ivWechat).isSelected, vipModel)
        } else {
            // Without accepted terms, the dialog's onOpenVip marks them accepted and then pays
            // with the same channel and model.
            LoginHelper.show(mContext, object : LoginHelper.VipListener {
                override fun onOpenVip() {
                    findViewById<TextView>(R.id.buyNow).isSelected = true
                    pay(findViewById<ImageView>(R.id.ivWechat).isSelected, vipModel)
                }
            })
        }
    }

    /**
     * Non-members get a retention dialog, and only its onClose runs the base back handling.
     * super@VipPayActivity reaches the superclass from inside the anonymous listener.
     */
    override fun doOnBackPressed() {
        if (!UserSession.instance.isVip()) {
            VipDialogHelper.show(mContext, object : VipDialogHelper.Listener {
                override fun onClose() {

                    super@VipPayActivity.doOnBackPressed()
                }
            })
        } else {
            super.doOnBackPressed()
        }
    }
}
