/*
 * Lets a logged-in user change the password. The three fields are checked in order, then the MD5
 * of the old and new passwords is sent with the username to api/updatePswOnNew. On code 200 the
 * new hash replaces the session user's password and the user is saved, so the stored login matches
 * the server. The progress message is shown before the request and dismissed on both the success
 * and the error path.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.login.onepass.SignUtil
import app.login.onepass.UserSession
import app.util.click.ClickFilter
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.loginAndVip.model.UserConfigModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/**
 * 修改密码：原密码、新密码两次，经 api/updatePswOnNew 修改；成功后保存新密码
 */
class ChangePasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.login_activity_change_password

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("修改密码")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<View>(R.id.login).setOnClickListener {
            // Only taps that ClickFilter.isFastClick lets through start a change.
            if (!ClickFilter.isFastClick()) changePassword()
        }
    }

    private fun changePassword() {
        val old = findViewById<EditText>(R.id.login_password).text.toString()
        val new = findViewById<EditText>(R.id.login_password1).text.toString()
        val again = findViewById<EditText>(R.id.login_password2).text.toString()
        // The first failing check wins: an empty old password, then an empty new one, then a
        // mismatch. For example, new "a" with again "" fails only on the mismatch; no length rule
        // is applied.
        if (old.isEmpty()) {
            showToast("请输入原密码")
            return
        }
        if (new.isEmpty()) {
            showToast("请输入新密码")
            return
        }
        if (new != again) {
            showToast("两次输入的新密码不一致")
            return
        }
        showMessage("正在修改")
        // The screen needs a logged-in session, because with no user the !! throws here.
        val user = UserSession.instance.user!!
        // The hash is computed once so that the value sent as newPwd and the value saved into the
        // user after success are the same string.
        val newPwd = SignUtil.md5(new)
        RxHttp.postForm("api/updatePswOnNew")
            .add("appid", "YOUR_APP_ID")
            .add("username", user.username)
            .add("pwd", SignUtil.md5(old))
            .add("newPwd", newPwd)
            .asClass(UserConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ result ->
                dismissAlertDialog()
                if (result.code == 200) {
                    // User.password holds the encoded password, so the hash is stored rather than
                    // the typed text.
                    user.password = newPwd
                    UserSession.instance.saveUser(user)
                    Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    // The server's msg is shown when present; otherwise a generic retry text is
                    // shown.
                    showToast(if (TextUtils.isEmpty(result.msg)) "修改失败，请重试" else result.msg!!)
                }
            }, {
                dismissAlertDialog()
                showToast("网络异常，请重试！")
            })
    }
}
