/*
 * Password login screen: the login button stays disabled until both the account and password
 * fields hold non-blank text, and each field's text watcher re-checks this after every edit. A
 * single click handler either toggles the password between masked and plain text or, for the login
 * button, hands login to the policy-agreement helper as a callback. login() then checks the raw
 * fields once more, shows a progress message and passes the account and password on to
 * loginWithPassword.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import app.util.click.ClickFilter
import app.util.click.lastClickTime
import com.multi.type.rcd.R
import com.multi.type.rcd.loginAndVip.ui.base.BaseLoginActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 密码登录页
 */
class LoginPasswordActivity : BaseLoginActivity() {
    override fun getLayoutId(): Int {
        return R.layout.login_activity_login_password
    }

    public override fun init() {
        super.init()

        val backButton = findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()

        backButton.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignore repeated clicks within 200 ms
            if (currentTimeMillis - backButton.lastClickTime > 200L || backButton is Checkable) {
                // Storing the time here makes the next click compare against this one; clicks at
                // 1000 ms and 1150 ms differ by 150, so the second is ignored, while a Checkable
                // button skips the time check entirely.
                backButton.lastClickTime = currentTimeMillis
                finish()
            }
        }

        // Starts disabled because both fields are empty at this point; only the text watchers
        // below can enable it.
        findViewById<QMUIAlphaTextView>(R.id.login).isEnabled = false

        findViewById<EditText>(R.id.login_account).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Reads both fields, not just this one, so an edit to either field updates the
                // button; an account of only spaces trims to empty and keeps it disabled.
                findViewById<QMUIAlphaTextView>(R.id.login).isEnabled = findViewById<EditText>(R.id.login_account).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.login_password).text.toString().trim().isNotEmpty()
            }
        })
        findViewById<EditText>(R.id.login_password).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                findViewById<QMUIAlphaTextView>(R.id.login).isEnabled = findViewById<EditText>(R.id.login_account).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.login_password).text.toString().trim().isNotEmpty()
            }
        })
    }

    /**
     * Fast repeat clicks are dropped first, then the clicked view is matched against the
     * visibility toggle or the login button; any other view does nothing.
     */
    fun loginPasswordBtnClick(v: View) {
        if (ClickFilter.isFastClick()) {
            return
        }
        if (v == findViewById<QMUIAlphaImageButton>(R.id.login_password_op)) {
            // The selected state is the visibility flag: selected means the password is shown as
            // plain text, unselected means it is masked.
            findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected = !findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected
            if (findViewById<QMUIAlphaImageButton>(R.id.login_password_op).isSelected) {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op).setImageResource(R.mipmap.icon_password_show)
                findViewById<EditText>(R.id.login_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.login_password_op).setImageResource(R.mipmap.icon_password_hide)
                findViewById<EditText>(R.id.login_password).transformationMethod = PasswordTransformationMethod.getInstance()
            }

            // Puts the cursor after the last character so that typing continues at the end after
            // the display mode changes.
            findViewById<EditText>(R.id.login_password).setSelection(findViewById<EditText>(R.id.login_password).length())

        } else if (v == findViewById<QMUIAlphaTextView>(R.id.login)) {
            // login is not called directly but passed as the callback to showPolicyAgreeDialog,
            // together with the agreement checkbox image.
            showPolicyAgreeDialog(findViewById<ImageView>(R.id.login_policy_agree)) {
                login()
            }
        }
    }

    private fun login() {
        val account = findViewById<EditText>(R.id.login_account).text.toString()
        // These checks use the untrimmed text, so surrounding spaces are kept in the account and
        // password that get sent.
        if (account.isEmpty()) {
            showToast("请输入账号")
            return
        }
        val password = findViewById<EditText>(R.id.login_password).text.toString()
        if (password.isEmpty()) {
            showToast("请输入密码")
            return
        }
        showMessage("正在登录")
        loginWithPassword(account, password, "1")
    }
}
