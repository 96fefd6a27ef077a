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
import com.common.lib.base.ext.view.singleClick
import com.common.lib.base.utils.HuaweiErrors
import com.common.lib.base.utils.PasswordEncoder
import app.login.onepass.UserSession
import com.common.lib.base.utils.WechatLoginHelper
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import b6H9UCu108b6H9UCu7a3u108.YS75Zju114YS75Zju93fu114.fmTLldu100fmTLldu3eeu100.AutoDisposeUtils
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
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import http.client.request.ApiClient

abstract class BaseLoginActivity : BaseActivity() {

    lateinit var mHuaweiLogin: ActivityResultLauncher<Intent>
    lateinit var mOtherLogin: ActivityResultLauncher<Intent>

    override fun init() {
        inistHuaweiLogin()
        initWechatLogin()
        initOtherLoginLauncher()
        initClickListeners()
    }

    private fun inistHuaweiLogin() {
        val ivCheckBox = findViewById<View>(R.id.iv_checkbox) as? ImageView
        val huawei = findViewById<View>(R.id.btn_login_huawei) as? QMUIAlphaImageButton
        if (huawei == null) return
        huawei.setVisibility(if ("huawei" == getString(R.string.flavor_name) && HmsAvailability.isAvailable()) View.VISIBLE else View.GONE)
        huawei.singleClick(200) {
            showPolicyAgreeDialog(ivCheckBox) {
                silentHuaweiSignIn()
            }
        }

        mHuaweiLogin = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.data != null) {
                val task = AccountAuthManager.parseAuthResultFromIntent(result.data)
                if (task.isSuccessful) {
                    loginWithHuaweiAccount(task.result)
                } else {
                    showToast(
                        "华为账号登录失败" + "\n" + HuaweiErrors.message((task.exception as ApiException).statusCode)
                    )
                }
            }
        }
    }

    private fun initWechatLogin() {
        val ivCheckBox = findViewById<View>(R.id.iv_checkbox) as? ImageView
        val btnWechat = findViewById<View>(R.id.btn_login_wechat) as? QMUIAlphaImageButton
        if (btnWechat == null) return

        btnWechat.singleClick(200) {
            showPolicyAgreeDialog(ivCheckBox) {
                startWechatLogin()
            }
        }
        if ("YOUR_WECHAT_APP_ID".isEmpty()) {
            btnWechat.setVisibility(View.GONE)
        } else {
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
        btnLoginOther?.singleClick(200) {
            mOtherLogin.launch(Intent(mContext, LoginPasswordActivity::class.java))
        }
    }

    private fun initClickListeners() {
        val ivCheckBox = findViewById<View>(R.id.iv_checkbox) as? ImageView
        if (ivCheckBox == null) return

        val tvFuwuxieyi = findViewById<View>(R.id.tv_fuwuxieyi) as? TextView
        tvFuwuxieyi?.singleClick(200) {
            PrivacyActivity.start(mContext, 0)
        }

        val tvYinsizhengce = findViewById<View>(R.id.tv_yinsizhengce) as? TextView
        tvYinsizhengce?.singleClick(200) {
            PrivacyActivity.start(mContext, 1)
        }

        val llAgree = findViewById<View>(R.id.ll_agree) as? LinearLayout
        llAgree?.singleClick(200) {
            ivCheckBox.setSelected(!ivCheckBox.isSelected())
            if (ivCheckBox.isSelected()) {
                ivCheckBox.setImageResource(R.mipmap.ic_agree_checked)
            } else {
                ivCheckBox.setImageResource(R.mipmap.ic_agree_unchecked)
            }
        }
    }

    fun showPolicyAgreeDialog(ivCheckBox: ImageView?, event: () -> Unit = {}) {
        if (ivCheckBox == null) {
            PolicyAgreeDialog(mContext) { event() }.show()
            return
        }
        if (!ivCheckBox.isSelected()) {
            PolicyAgreeDialog(mContext) {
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
        doRegister(authAccount.displayName, authAccount.openId, authAccount.openId, "4")
    }

    private fun startWechatLogin() {
        WechatLoginHelper.register(this, "YOUR_WECHAT_APP_ID")
        WechatLoginHelper.getInstance().login(object : WechatLoginHelper.Listener {
            override fun onSuccess(code: String) {
                fetchWechatAccessToken(code)
            }

            override fun onCancel() {
                showToast("用户取消")
            }

            override fun onError() {
                showToast("登录失败")
            }
        })
    }

    private fun fetchWechatAccessToken(code: String) {
        showMessage("正在登录")
        val url = String.format(
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code
        )
        ApiClient.get(url)
            .toType(WechatLoginModel::class.java)
            .autoDispose(AutoDisposeUtils.provider(this))
            .subscribe({ item ->
                requestWechatUserInfo(item.openid, item.access_token)
            }, { throwable ->
                dismissAlertDialog()
                showToast("登录失败，请重试")
            })
    }

    private fun requestWechatUserInfo(openId: String, accessToken: String) {
        val url = String.format(
            "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            accessToken, openId
        )
        ApiClient.get(url)
            .toType(WechatUserInfo::class.java)
            .autoDispose(AutoDisposeUtils.provider(this))
            .subscribe({ item ->
                if (item.errcode != null && item.errcode.length != 0) {
                    dismissAlertDialog()
                    showToast("登录失败，请重试")
                    return@subscribe
                }

                doRegister(item.nickname, item.openid, item.openid, "2")
            }, { throwable ->
                dismissAlertDialog()
                showToast("登录失败，请重试")
            })
    }

    fun doRegister(nickName: String, username: String, password: String, loginType: String) {
        val pwd = PasswordEncoder.encode(password)
        val apiCALL = ApiClient.post("api/doRegisterOnNew")
        apiCALL.addParam("appid", "YOUR_APP_ID")
        apiCALL.addParam("username", username)
        apiCALL.addParam("pwd", pwd)
        apiCALL.addParam("loginType", loginType)
        apiCALL.addParam("nickName", nickName)
        apiCALL.addParam("appname", getString(org.litepal.R.string.app_name))
        apiCALL.addParam("packageName", App.instance.packageName)

        apiCALL.toType(UserConfigModel::class.java)
            .autoDispose(AutoDisposeUtils.provider(this))
            .subscribe(
                { result ->
                    if (result.code == 200) {
                        dismissAlertDialog()
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        val user = result.getObj()
                        user.setPassword(pwd)
                        UserSession.instance.saveUser(user)
                        MainActivity.start(mContext)
                        setResult(RESULT_OK)
                        finish()
                        return@subscribe
                    }
                    if (result.code == 1) {
                        loginWithPassword(username, password, loginType)
                        return@subscribe
                    }
                    dismissAlertDialog()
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

    fun loginWithPassword(name: String, password: String, loginType: String) {
        val pwd = PasswordEncoder.encode(password)
        val apiCALL = ApiClient.post("api/doLoginOnNew")
        apiCALL.addParam("appid", "YOUR_APP_ID")
        apiCALL.addParam("username", name)
        apiCALL.addParam("pwd", pwd)
        apiCALL.addParam("loginType", loginType)
        apiCALL.addParam("appname", getString(org.litepal.R.string.app_name))
        apiCALL.addParam("packageName", App.instance.packageName)
        apiCALL.toType(UserConfigModel::class.java)
            .autoDispose(AutoDisposeUtils.provider(this))
            .subscribe(
                { result ->
                    dismissAlertDialog()
                    if (result.code == 200) {
                        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
                        val user = result.getObj()
                        user.setPassword(pwd)
                        UserSession.instance.saveUser(user)
                        MainActivity.start(mContext)
                        setResult(RESULT_OK)
                        finish()
                        return@subscribe
                    }
                    if (TextUtils.isEmpty(result.msg)) {
                        showToast("网络异常，请重试！")
                    } else {
                        showToast(result.msg)
                    }
                },
                { throwable ->
                    dismissAlertDialog()
                    showToast("登录失败")
                }
            )
    }
}
