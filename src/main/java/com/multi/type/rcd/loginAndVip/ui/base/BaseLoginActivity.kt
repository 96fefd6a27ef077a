/*
 * Runs the shared login screen. It wires an optional Huawei account button, a WeChat button and a
 * password-login button, and gates the first two behind the policy checkbox or dialog. Huawei
 * sign-in tries a silent sign-in first and falls back to the interactive sign-in screen through
 * mHuaweiLogin. WeChat sign-in turns an auth code into an access token, then into user info, over
 * HTTP. Both third-party paths end in doRegister, which retries as loginWithPassword when the
 * server answers code 1. A 200 answer stores the user, opens MainActivity, returns RESULT_OK and
 * finishes this screen.
 */
package com.multi.type.rcd.loginAndVip.ui.base

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.util.click.singleClick
import com.common.lib.base.utils.HuaweiErrors
import app.login.onepass.SignUtil
import app.login.onepass.UserSession
import app.login.onepass.WxApiHelper
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.MainActivity
import com.multi.type.rcd.activity.PrivacyActivity
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.loginAndVip.model.UserConfigModel
import com.multi.type.rcd.loginAndVip.model.WechatLoginModel
import com.multi.type.rcd.loginAndVip.model.WechatUserInfo
import com.multi.type.rcd.loginAndVip.ui.LoginPasswordActivity
import com.multi.type.rcd.view.PolicyAgreeDialog
import com.platform.service.hms.HmsAvailability
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.rxjava.rxlife.RxLife
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import rxhttp.wrapper.param.RxHttp

/**
 * Subclasses supply the layout. Every view is looked up by id with a safe cast, so a missing view
 * just skips its own setup.
 */
abstract class BaseLoginActivity : BaseActivity() {

    /**
     * Assigned only when the Huawei button exists. It is read only by silentHuaweiSignIn, which
     * only that button's click can reach, so the lateinit is never read unassigned.
     */
    lateinit var mHuaweiLogin: ActivityResultLauncher<Intent>
    lateinit var mOtherLogin: ActivityResultLauncher<Intent>

    /**
     * Both launchers are registered here because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED.
     */
    override fun init() {
        initHuaweiLogin()
        initWechatLogin()
        initOtherLoginLauncher()
        initClickListeners()
    }

    private fun initHuaweiLogin() {
        val ivCheckBox = findViewById<View>(R.id.login_policy_agree) as? ImageView
        val huawei = findViewById<View>(R.id.btn_login_huawei) as? QMUIAlphaImageButton
        if (huawei == null) return
        // Visible only when the flavor_name string equals "huawei" and HMS is available. Otherwise
        // the button is hidden, but its click handler and launcher are still set up.
        huawei.setVisibility(if ("huawei" == getString(R.string.flavor_name) && HmsAvailability.isAvailable()) View.VISIBLE else View.GONE)
        huawei.singleClick({
            showPolicyAgreeDialog(ivCheckBox) {
                silentHuaweiSignIn()
            }
        }, 200)

        mHuaweiLogin = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.data != null) {
                // A result without a data intent is ignored, so no toast is shown.
                val task = AccountAuthManager.parseAuthResultFromIntent(result.data)
                if (task.isSuccessful) {
                    loginWithHuaweiAccount(task.result)
                } else {
                    // The failure is cast to ApiException so its status code can be mapped to
                    // readable text by HuaweiErrors.
                    showToast(
                        "华为账号登录失败" + "\n" + HuaweiErrors.message((task.exception as ApiException).statusCode)
                    )
                }
            }
        }
    }

    private fun initWechatLogin() {
        val ivCheckBox = findViewById<View>(R.id.login_policy_agree) as? ImageView
        val btnWechat = findViewById<View>(R.id.btn_login_wechat) as? QMUIAlphaImageButton
        if (btnWechat == null) return

        btnWechat.singleClick({
            showPolicyAgreeDialog(ivCheckBox) {
                startWechatLogin()
            }
        }, 200)
        if ("YOUR_WECHAT_APP_ID".isEmpty()) {
            btnWechat.setVisibility(View.GONE)
        } else {
            // Registers the app id with the WeChat SDK during setup. startWechatLogin separately
            // initialises WxApiHelper before each login.
            val wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
            wxApi.registerApp("YOUR_WECHAT_APP_ID")
        }
    }

    private fun initOtherLoginLauncher() {
        mOtherLogin = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
        }

        val btnLoginOther = findViewById<View>(R.id.btn_login_other) as? QMUIAlphaImageButton
        btnLoginOther?.singleClick({
            mOtherLogin.launch(Intent(mContext, LoginPasswordActivity::class.java))
        }, 200)
    }

    private fun initClickListeners() {
        val ivCheckBox = findViewById<View>(R.id.login_policy_agree) as? ImageView
        if (ivCheckBox == null) return

        val tvFuwuxieyi = findViewById<View>(R.id.tv_fuwuxieyi) as? TextView
        tvFuwuxieyi?.singleClick({
            PrivacyActivity.start(mContext, 1)
        }, 200)

        val tvYinsizhengce = findViewById<View>(R.id.tv_yinsizhengce) as? TextView
        tvYinsizhengce?.singleClick({
            PrivacyActivity.start(mContext, 0)
        }, 200)

        val llAgree = findViewById<View>(R.id.ll_agree) as? LinearLayout
        llAgree?.singleClick({
            // The checkbox's selected state is what showPolicyAgreeDialog reads; the image only
            // mirrors it.
            ivCheckBox.setSelected(!ivCheckBox.isSelected())
            if (ivCheckBox.isSelected()) {
                ivCheckBox.setImageResource(R.mipmap.ic_agree_checked)
            } else {
                ivCheckBox.setImageResource(R.mipmap.ic_agree_unchecked)
            }
        }, 200)
    }

    /**
     * With no checkbox, the dialog is shown every time. With an unticked checkbox, the dialog is
     * shown and confirming it ticks the box before running event. With a ticked box, event runs at
     * once.
     */
    fun showPolicyAgreeDialog(ivCheckBox: ImageView?, event: () -> Unit = {}) {
        if (ivCheckBox == null) {
            PolicyAgreeDialog(mContext) { event() }.show()
            return
        }
        if (!ivCheckBox.isSelected()) {
            PolicyAgreeDialog(mContext) {
                // Ticking the box here means later taps skip the dialog.
                ivCheckBox.isSelected = true
                ivCheckBox.setImageResource(R.mipmap.ic_agree_checked)
                event()
            }.show()
            return
        }
        event()
    }

    private fun silentHuaweiSignIn() {
        val params = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).createParams()
        val service = AccountAuthManager.getService(this, params)
        val task = service.silentSignIn()

        task.addOnSuccessListener { authAccount -> loginWithHuaweiAccount(authAccount) }
        // An ApiException from the silent attempt falls back to the interactive sign-in screen,
        // whose result arrives in mHuaweiLogin. Any other exception only shows a toast.
        task.addOnFailureListener { e ->
            if (e is ApiException) {
                val intent = service.signInIntent
                intent.putExtra("intent.extra.isfullscreen", true)
                mHuaweiLogin.launch(intent)
            } else {
                showToast("华为账号登录失败")
            }
        }
    }

    private fun loginWithHuaweiAccount(authAccount: AuthAccount) {
        showMessage("正在登录")
        // The openId serves as both username and password, and "4" is the loginType sent for
        // Huawei accounts.
        doRegister(authAccount.displayName, authAccount.openId, authAccount.openId, "4")
    }

    private fun startWechatLogin() {
        WxApiHelper.init(this, "YOUR_WECHAT_APP_ID")
        WxApiHelper.getInstance().login(object : WxApiHelper.AuthListener {
            override fun onSuccess(code: String) {
                fetchWechatAccessToken(code)
            }

            override fun onCancel() {
                showToast("用户取消")
            }

            override fun onFail() {
                showToast("登录失败")
            }
        })
    }

    private fun fetchWechatAccessToken(code: String) {
        showMessage("正在登录")
        // The path is appended directly to wechat_api_url, so that base string must end with a
        // separator.
        val url = String.format(
            "%ssns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            getString(R.string.wechat_api_url), "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code
        )
        // RxLife.toMain delivers the response on the main thread and ties the subscription to this
        // activity's lifecycle. On error, the progress dialog opened above is closed.
        RxHttp.get(url)
            .asClass(WechatLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ item ->
                requestWechatUserInfo(item.openid, item.access_token)
            }, { throwable ->
                dismissAlertDialog()
                showToast("登录失败，请重试")
            })
    }

    private fun requestWechatUserInfo(openId: String, accessToken: String) {
        val url = String.format(
            "%ssns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            getString(R.string.wechat_api_url), accessToken, openId
        )
        RxHttp.get(url)
            .asClass(WechatUserInfo::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ item ->
                if (item.errcode != null && item.errcode.length != 0) {
                    dismissAlertDialog()
                    showToast("登录失败，请重试")
                    return@subscribe
                }

                // "2" is the loginType sent for WeChat. As with Huawei, the openid is used as both
                // username and password.
                doRegister(item.nickname, item.openid, item.openid, "2")
            }, { throwable ->
                dismissAlertDialog()
                showToast("登录失败，请重试")
            })
    }

    /**
     * password must be passed raw. This method and loginWithPassword each MD5 it themselves, so
     * passing an already hashed value would hash it twice.
     */
    fun doRegister(nickName: String, username: String, password: String, loginType: String) {
        val pwd = SignUtil.md5(password)
        val apiCALL = RxHttp.postForm("api/doRegisterOnNew")
        apiCALL.add("appid", "YOUR_APP_ID")
        apiCALL.add("username", username)
        apiCALL.add("pwd", pwd)
        apiCALL.add("loginType", loginType)
        apiCALL.add("nickName", nickName)
        apiCALL.add("appname", getString(R.string.app_name))
        apiCALL.add("packageName", App.instance.packageName)

        apiCALL.asClass(UserConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                { result ->
                    if (result.code == 200) {
                        dismissAlertDialog()
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        val user = result.obj!!
                        user.password = pwd
                        UserSession.instance.saveUser(user)
                        MainActivity.start(mContext)
                        setResult(RESULT_OK)
                        finish()
                        return@subscribe
                    }
                    // Code 1 switches to a plain login with the same raw credentials. For example,
                    // a second WeChat login with the same openid gets code 1 and goes on to
                    // doLoginOnNew. The progress dialog stays open here, because loginWithPassword
                    // closes it when its own result arrives.
                    if (result.code == 1) {
                        loginWithPassword(username, password, loginType)
                        return@subscribe
                    }
                    dismissAlertDialog()
                    // An empty server message falls back to the generic network-error text.
                    if (TextUtils.isEmpty(result.msg)) {
                        showToast("网络异常，请重试！")
                    } else {
                        showToast(result.msg)
                    }
                },
                { throwable ->
                    dismissAlertDialog()
                    showToast("网络异常，请重试！")
                }
            )
    }

    /**
     * Called directly, or as doRegister's fallback when code is 1. The progress dialog is closed
     * first for every server answer, successful or not.
     */
    fun loginWithPassword(name: String, password: String, loginType: String) {
        val pwd = SignUtil.md5(password)
        val apiCALL = RxHttp.postForm("api/doLoginOnNew")
        apiCALL.add("appid", "YOUR_APP_ID")
        apiCALL.add("username", name)
        apiCALL.add("pwd", pwd)
        apiCALL.add("loginType", loginType)
        apiCALL.add("appname", getString(R.string.app_name))
        apiCALL.add("packageName", App.instance.packageName)
        apiCALL.asClass(UserConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                { result ->
                    dismissAlertDialog()
                    if (result.code == 200) {
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        // The `!!` assumes a 200 answer always carries a user object.
                        val user = result.obj!!
                        user.password = pwd
                        UserSession.instance.saveUser(user)
                        MainActivity.start(mContext)
                        setResult(RESULT_OK)
                        finish()
                        return@subscribe
                    }
                    // On a non-200 code, the server's message is shown, or a generic text when
                    // that message is empty.
                    if (TextUtils.isEmpty(result.msg)) {
                        showToast("网络异常，请重试！")
                    } else {
                        showToast(result.msg)
                    }
                },
                { throwable ->
                    dismissAlertDialog()
                    // Transport or parsing errors end the attempt with a generic failure toast.
                    showToast("登录失败")
                }
            )
    }
}
