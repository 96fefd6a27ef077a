/*
 * Runs account registration: the screen sets up a back button, a privacy and user-agreement line
 * with tappable links, and show/hide toggles for the two password fields. A single click handler
 * dispatches on the tapped view. The register button leads to local checks in validateAndRegister
 * and then to register, which posts an MD5 hash of the password to the server. On success,
 * register saves the user in UserSession and closes the screen with RESULT_OK. The fromBuy flag is
 * read from the launching intent in init and consulted only after a successful registration.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import app.login.onepass.SignUtil
import app.login.onepass.UserSession
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.PrivacyActivity
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.loginAndVip.model.UserConfigModel
import com.multi.type.rcd.loginAndVip.model.User
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.rxjava.rxlife.RxLife

import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.login_activity_register.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class RegisterActivity : BaseActivity() {
    /**
     * Stays false unless the launching intent carries isBuy=true; it is read once in init and used
     * only in the success branch of register.
     */
    private var fromBuy = false

    override fun getLayoutId(): Int {
        return R.layout.login_activity_register
    }

    override fun init() {
        ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as? SwipeBackLayout)?.setEnableSwipeBack(false)
        topBar.addLeftImageButton(R.mipmap.login_back,R.id.top_bar_left_image).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        // Alpha 0 makes the top bar background transparent, so only the back button shows.
        topBar.setBackgroundAlpha(0);
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append("登录即表示已阅读并同意《隐私政策》、《用户协议》")
        //放置“隐私政策”的点击链接
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opening either document also ticks the agreement box, so the user does not have
                // to tick it again after reading.
                qib_agree.setSelected(true)
                qib_agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(mContext, 0)
            }
        }, 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Range 18 to 24 covers 《用户协议》 and skips the 、 at index 17; it opens PrivacyActivity with
        // 1 instead of 0.
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                qib_agree.setSelected(true)
                qib_agree.setImageResource(R.mipmap.login_checkbox_sel)
                PrivacyActivity.start(mContext, 1)
            }
        }, 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 设置链接文字的颜色
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#5C99FF")),
            11,
            17,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The colour spans use the same ranges as the clickable spans, so only the two linked
        // titles turn blue.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(Color.parseColor("#5C99FF")),
            18,
            24,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpans.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance())
        tv_agreement.setText(spannableStringBuilder)
        // Set when this screen was opened from a purchase flow, so a new non-VIP user is sent on
        // to VipCenterActivity after registering.
        fromBuy = intent.getBooleanExtra("isBuy", false);

    }

    /**
     * Compares the clicked view with each known widget and handles the first match; views that
     * match none are ignored.
     */
    fun registerBtnClick(v: View){
        if(v == qib_password_op){
            qib_password_op.setSelected(!qib_password_op.isSelected())
            if(qib_password_op.isSelected){
                qib_password_op.setImageResource(R.mipmap.login_password_show)
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                qib_password_op.setImageResource(R.mipmap.login_password_hide)
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the cursor back to the end of the text after the display mode changes, so
            // typing continues after the last character.
            et_password.setSelection(et_password.length())
        }else if(v == qib_password_op1){
            // Same toggle as above, for the confirm-password field.
            qib_password_op1.setSelected(!qib_password_op1.isSelected())
            if(qib_password_op1.isSelected){
                qib_password_op1.setImageResource(R.mipmap.login_password_show)
                et_password1.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                qib_password_op1.setImageResource(R.mipmap.login_password_hide)
                et_password1.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            et_password1.setSelection(et_password1.length())
        }else if(v == qib_register){
            validateAndRegister()
        }else if(v == qib_agree || v == tv_agreement){
            qib_agree.setSelected(!qib_agree.isSelected)
            if(qib_agree.isSelected){
                qib_agree.setImageResource(R.mipmap.login_checkbox_sel)
            }else{
                qib_agree.setImageResource(R.mipmap.login_checkbox_nor)
            }
        }
    }

    /**
     * Checks stop at the first failure and show one warning: empty account, an account shorter
     * than 6 characters, empty password, a password shorter than 6, mismatched passwords, then an
     * unticked agreement box.
     */
    private fun validateAndRegister(){
        //验证账号
        val account = et_account.getText().toString().trim()
        if(TextUtils.isEmpty(account)){//账号为空
            showWarningTip("请输入账号")
            return
        }
        // Length is measured after trimming, so "  abc12 " counts as 5 characters and is rejected.
        if(account.length<6){
            showWarningTip("账号的长度不能少于6个字符")
            return
        }
        //验证密码
        val password = et_password.getText().toString().trim()
        if(TextUtils.isEmpty(password)){
            showWarningTip("请输入密码")
            return
        }
        if(password.length<6){
            showWarningTip("密码的长度不能少于6个字符")
            return
        }
        val password1 = et_password1.getText().toString()
        // Both passwords are compared after trimming, so a confirmation of "abc123 " matches
        // "abc123".
        if(password != password1.trim()){
            showWarningTip("密码不一致")
            return
        }
        if(!qib_agree.isSelected()){
            showWarningTip("请阅读并同意隐私政策和用户协议")
            return
        }
        register(account, password)
    }

    private fun register(username:String, password:String){
        // The message shown here is dismissed by dismissAlertDialog in both the success consumer
        // and the error consumer.
        showMessage("请稍后...")
        // Only the MD5 hash is sent; the same hash, not the plain password, is later stored on the
        // saved user.
        val pass = SignUtil.md5(password)
        RxHttp.postForm("api/doRegister")
            .add("appid", "YOUR_APP_ID")
            .add("username", username)
            .add("pwd", pass)
            .add("loginType", "1")
            .add("packageName", App.instance.getPackageName())
            .asClass(UserConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer<UserConfigModel> { apiModel ->
                dismissAlertDialog()
                // Code 200 is success and code 1 means the account already exists; any other code
                // shows the server's msg, or a generic network error if msg is empty.
                if(apiModel.code == 200){
                    Toast.makeText(this@RegisterActivity, "注册成功", Toast.LENGTH_SHORT).show()
                    val user: User = apiModel.obj!!
                    // Saves the hashed password on the user before it is handed to UserSession.
                    user.password = pass
                    UserSession.instance.saveUser(user)
                    // Only a buyer who is not yet VIP is routed to VipCenterActivity. This screen still
                    // finishes with RESULT_OK either way.
                    if(fromBuy && user.isVip==0){
                        startActivity<VipCenterActivity>()
                    }
                    setResult(RESULT_OK)
                    finish()
                }else if(apiModel.code == 1){
                    showWarningTip("账号已存在")
                }else{
                    if (!TextUtils.isEmpty(apiModel.msg)) {
                        showWarningTip(apiModel.msg)
                    } else {
                        showWarningTip("网络异常，请重试！")
                    }
                }
            }, Consumer<Throwable> {
                // On any transport or parsing failure, the progress message is cleared and a retry
                // prompt is shown, and the screen stays open.
                dismissAlertDialog()
                showWarningTip("网络异常，请重试！")
            })
    }
}
