/*
 * Drives a one-tap login screen. On init it has OnePassLogin prefetch the device's number and
 * observes its model LiveData. The observer moves loginState from 0 (waiting) to 1 (prefetch
 * result) or 2 (failure) and refreshes the number views. After the policy dialog, a click on the
 * mobile button branches on loginState; in state 1 the auth page opens, and its token listener
 * passes the token pair to verifyToken. That method posts a signed form request and, on code 200,
 * calls doRegister with the returned phone; most failure paths reset the state and prefetch again.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import app.login.onepass.OnePassLogin
import app.login.onepass.SignHelper
import app.util.click.ClickFilter
import app.util.click.lastClickTime
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.loginAndVip.model.MobileLoginCheckModel
import com.multi.type.rcd.loginAndVip.model.MobileLoginModel
import com.multi.type.rcd.loginAndVip.ui.base.BaseLoginActivity
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.sdk.Unicorn.base.module.manager.SDKManager
import rxhttp.wrapper.param.RxHttp
import java.util.UUID

class LoginIndexActivity : BaseLoginActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            // A null context is ignored and nothing is started.
            context?.also {
                it.startActivity(Intent(it, LoginIndexActivity::class.java))
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.login_activity_login_index
    }
    /**
     * 0 means the number is still being fetched, 1 means a prefetch result arrived, and 2 means
     * prefetch failed. The init observer and resetLoginState write it; handleLoginState reads it.
     */
    private var loginState = 0


    /**
     * 本机号码 - 一键登录
     */
    private fun startQuickLogin() {
        val act = this
        OnePassLogin.getInstance().startOnePassLogin(object : QuickLoginTokenListener {
            override fun onGetTokenSuccess(YDToken: String, accessCode: String) {
                println("MobileLogin: onGetTokenSuccess")
                // The auth page is closed and the SDK connection released before the server check
                // starts.
                OnePassLogin.getInstance().quitAuthPage()
                SDKManager.releaseConnect(App.instance)
                act.verifyToken(YDToken, accessCode)
            }

            override fun onGetTokenError(YDToken: String, msg: String) {
                println("MobileLogin: onGetTokenError: $msg")
                act.dismissAlertDialog()
                OnePassLogin.getInstance().quitAuthPage()
                act.showToast(msg.ifEmpty { "登陆失败" } )
                // Resetting starts a fresh prefetch, so a later click can reach state 1 again.
                act.resetLoginState()
            }

            // Cancelling leaves loginState at 1, so the next click opens the auth page again.
            override fun onCancelGetToken() {
                act.dismissAlertDialog()
                act.showToast("取消本机号码一键登录")
            }
        })
    }

    /**
     * 本机号码 - 校验 token，换取用户手机号码，并进行登录
     * @param token String
     * @param accessToken String
     */
    private fun verifyToken(token: String, accessToken: String) {
        // Every entry here, including the millisecond timestamp and the dash-free UUID nonce, is
        // both sent and signed. The signature field itself is added afterwards and is not in the
        // signed map.
        val map = HashMap<String?, String?>().also {
            it["token"] = token
            it["accessToken"] = accessToken
            it["secretId"] = "YOUR_SECRET_ID"
            it["businessId"] = "YOUR_BUSINESS_ID"
            it["version"] = "v1"
            it["timestamp"] = System.currentTimeMillis().toString()
            it["nonce"] = UUID.randomUUID().toString().replace("-", "")
        }
        val secretKey = "YOUR_SECRET_KEY"
        val request = RxHttp.postForm("https://ye.dun.163.com/v1/oneclick/check")
        map.forEach { (k, v) -> request.add(k, v) }
        request.add("signature", SignHelper.signParams(secretKey, map))
        // RxLife.toMain delivers the result on the main thread and binds the subscription to this
        // activity's lifecycle.
        request.asClass(MobileLoginCheckModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                this.onOneClickCheckResult(it)
            }, {
                this.onVerifyError(it)
            })
    }

    private fun onOneClickCheckResult(model: MobileLoginCheckModel) {
        // Any code other than 200 counts as failure: the dialog is dismissed and the state returns
        // to 0 with a new prefetch.
        if (model.code != 200) {
            dismissAlertDialog()
            resetLoginState()
            System.out.println("${model.code}, ${model.msg}")
            showToast("登录失败，请重试")
            return
        }
        val phone = model.data.phone
        // The verified phone fills the first three arguments, and the last one is the fixed value
        // "5".
        doRegister(phone, phone, phone, "5")
    }

    private fun onVerifyError(e: Throwable) {
        dismissAlertDialog()
        showToast("网络异常，请重试！")
    }

    // 点击事件
    fun loginIndexBtnClick(v: View) {
        // Rapid repeat clicks are dropped before any view is looked up.
        if (ClickFilter.isFastClick()) {
            return
        }
        // v is compared by identity with each view found by id; any other view matches neither
        // branch and does nothing.
        when (v) {
            findViewById<QMUIAlphaTextView>(R.id.login_mobile) -> {
                // handleLoginState runs only from the policy dialog's callback, which gets the
                // agree image.
                showPolicyAgreeDialog(findViewById<ImageView>(R.id.login_policy_agree)) {
                    this.handleLoginState()
                }
            }
            findViewById<QMUIAlphaTextView>(R.id.login_other) -> {
                // The code-login screen is opened through the mOtherLogin launcher, so its result
                // is handled there.
                mOtherLogin.launch(Intent(mContext, LoginCodeActivity::class.java))
            }
        }
    }

    /**
     * 重置登录状态
     */
    private fun resetLoginState() {
        // State goes back to 0 before the new prefetch, and the prefetch's LiveData update later
        // sets it to 1 or 2.
        loginState = 0
        SDKManager.releaseConnect(App.instance)
        OnePassLogin.getInstance().reset()
        OnePassLogin.getInstance().prefetch()
    }

    override fun init() {
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit)
        super.init()
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        val exitBtn = topBar.addLeftTextButton("退出", R.id.top_bar_left_text)
        exitBtn.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // 200ms 内的重复点击忽略（可勾选控件除外）
            if (currentTimeMillis - exitBtn.lastClickTime > 200L || exitBtn is Checkable) {
                exitBtn.lastClickTime = currentTimeMillis
                finish()
            }
        }

        // The views are filled from any model that is already prefetched before the observer is
        // attached.
        updateMobileView()

        val act = this
        OnePassLogin.getInstance().getModelLiveData().observe(this) { model: MobileLoginModel? ->
            if (null == model) return@observe
            act.loginState = if (model.isPrefetchResult) 1 else 2
            act.updateMobileView()
        }
        // The prefetch starts after the observer is registered, and its result arrives through the
        // LiveData above.
        OnePassLogin.getInstance().prefetch()
    }


    /**
     * 更新手机号
     */
    fun updateMobileView() {
        // Whether the button is enabled depends only on prefetchedModel's mobile, not on
        // loginState.
        if (OnePassLogin.getInstance().prefetchedModel == null || OnePassLogin.getInstance().prefetchedModel.mobile.isEmpty()) {
            findViewById<QMUIAlphaTextView>(R.id.login_mobile).isEnabled = false
            findViewById<TextView>(R.id.tv_mobile).text = "正在获取本机号码…"
            findViewById<TextView>(R.id.tv_mobile_authentication).text = ""
        } else {
            findViewById<QMUIAlphaTextView>(R.id.login_mobile).isEnabled = true
            findViewById<TextView>(R.id.tv_mobile).text = OnePassLogin.getInstance().prefetchedModel.mobile
            findViewById<TextView>(R.id.tv_mobile_authentication).text = OnePassLogin.getInstance().authServiceProvider
        }
    }

    /**
     * 处理登录状态
     */
    private fun handleLoginState() {
        // In state 2 the model's message is shown (or a default hint about mobile data) and
        // prefetch restarts. State 1 shows a progress message and starts the token flow. State 0
        // only asks the user to wait.
        when (loginState) {
            2 -> {
                val tip = OnePassLogin.getInstance().prefetchedModel.msg
                showToast(tip.ifEmpty { "获取本机号码失败\n请检查移动数据是否开启" } )
                resetLoginState()
            }
            1 -> {
                showMessage("正在登录")
                startQuickLogin()
            }
            0 -> showToast("正在获取本机号码, 请稍后")
        }
    }
}
