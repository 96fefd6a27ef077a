/*
 * Logs a user in by phone number and SMS code. init restores the last number, send time and code
 * from preferences, and resumes the resend countdown if less than 60 s have passed.
 * loginCodeBtnClick routes taps on the get-code and login views through the policy dialog to
 * sendCode or verifyAndLogin. sendCode posts a signed form request and, on code 200, stores the
 * returned code and send time in fields and preferences, then starts the timer handler. The
 * handler rewrites the button label each second from lastSendTime, and verifyAndLogin compares the
 * typed code and number with the stored ones before calling doRegister.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.login.onepass.SignHelper
import app.util.PrefsHelper
import app.util.click.ClickFilter
import app.util.click.lastClickTime
import com.multi.type.rcd.R
import com.multi.type.rcd.loginAndVip.model.CodeLoginModel
import com.multi.type.rcd.loginAndVip.ui.base.BaseLoginActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import kotlin.random.Random
import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class LoginCodeActivity : BaseLoginActivity() {
    override fun init() {
        super.init()

        val button = findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
        button.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // Ignores repeated taps within 200 ms
            if (currentTimeMillis - button.lastClickTime > 200L || button is Checkable) {
                button.lastClickTime = currentTimeMillis
                finish()
            }
        }
        // Same preference file that sendCode writes to, so a reopened screen keeps the number,
        // code and countdown from a previous send.
        mSpUtils = PrefsHelper(this, "LoginCodeW")
        mobile = mSpUtils.getString("mobile", "")
        lastSendTime = mSpUtils.getLong("time", 0.toLong())
        smsCode = mSpUtils.getString("code", "")
        val et = findViewById<EditText>(R.id.login_mobile)
        et.setText(mobile)
        val codeTime = System.currentTimeMillis()
        // Whole seconds since the last send. For example, a send 15 000 ms ago gives sec 15 and
        // the label "45 S". A stored time of 0 means nothing was sent, so no countdown is resumed.
        val sec = (codeTime - lastSendTime) / 1000
        if (lastSendTime != 0L && sec < 60) {
            findViewById<TextView>(R.id.login_code_get).text = "${60 - sec} S"
            findViewById<TextView>(R.id.login_code_get).isEnabled = false
            timer.startTimer()
        }
        // Starts disabled; the two watchers below enable it only when both the number and code
        // fields are non-blank after trimming.
        findViewById<QMUIAlphaTextView>(R.id.login).isEnabled = false
        findViewById<EditText>(R.id.login_mobile).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                findViewById<QMUIAlphaTextView>(R.id.login).isEnabled =
                    findViewById<EditText>(R.id.login_mobile).text.toString().trim().isNotEmpty() &&
                            findViewById<EditText>(R.id.login_code).text.toString().trim().isNotEmpty()
            }
        })
        // Same check as the number field's watcher, so an edit in either field updates the button.
        findViewById<EditText>(R.id.login_code).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                findViewById<QMUIAlphaTextView>(R.id.login).isEnabled =
                    findViewById<EditText>(R.id.login_mobile).text.toString().trim().isNotEmpty() &&
                            findViewById<EditText>(R.id.login_code).text.toString().trim().isNotEmpty()
            }
        })
    }

    /**
     * Shared click handler that tells the get-code and login views apart by identity; fast repeat
     * clicks are dropped by ClickFilter first.
     */
    fun loginCodeBtnClick(v: View) {
        if (ClickFilter.isFastClick())
            return
        if (v == findViewById<TextView>(R.id.login_code_get)) {
            // Captured before sending so verifyAndLogin can later check the typed number against
            // the one the code went to. Only emptiness and a length of 11 characters are checked.
            mobile = findViewById<EditText>(R.id.login_mobile).text.toString()
            if (mobile.isEmpty()) {
                showWarningTip("请输入手机号码")
                return
            } else if (mobile.length != 11) {
                showWarningTip("手机号码有误")
                return
            }
            // sendCode runs only from the callback passed along with the policy view, never
            // directly from here.
            showPolicyAgreeDialog(findViewById<ImageView>(R.id.login_policy_agree)) {
                sendCode()
            }

        } else if (v == findViewById<QMUIAlphaTextView>(R.id.login)) {
            showPolicyAgreeDialog(findViewById<ImageView>(R.id.login_policy_agree)) {
                verifyAndLogin()
            }
        }

    }

    private lateinit var mSpUtils: PrefsHelper
    /**
     * Number the last code was sent to; compared in verifyAndLogin.
     */
    private var mobile = ""
    /**
     * Epoch milliseconds of the last successful send; 0 means no countdown is running.
     */
    private var lastSendTime: Long = 0
    private var smsCode = ""

    private fun sendCode() {
        showMessage("正在获取验证码")
        // nextDouble is in [0, 1), so this yields 100000 to 999999, always six digits; for
        // example, 0.5 gives 550000.
        val nonce = (Random.nextDouble() * 900000 + 100000).toInt().toString()
        // Request time in whole seconds, sent as CurTime and passed with the nonce and secret
        // string to SignHelper.sha1Hex for the CheckSum header.
        val curTime = (System.currentTimeMillis() / 1000).toString()
        val checkSum = SignHelper.sha1Hex(getString(R.string.sms_app_secret), nonce, curTime)
        RxHttp.postForm(getString(R.string.sms_send_url)).addHeader("AppKey", getString(R.string.sms_app_key))
            .addHeader("Nonce", nonce)
            .addHeader("CurTime", curTime)
            .addHeader("CheckSum", checkSum)
            .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
            .add("templateid", getString(R.string.sms_template))
            .add("mobile", mobile)
            .add("codeLen", 6).asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer {
                dismissAlertDialog()
                if (it.code == 200) {
                    showDelayedMessage("验证码已发送")
                    // Keeps the returned code and send time, then persists them with the number so
                    // init can restore the countdown if the screen is reopened within 60 s.
                    smsCode = it.obj
                    lastSendTime = System.currentTimeMillis()
                    findViewById<TextView>(R.id.login_code_get).text = "60 S"
                    findViewById<TextView>(R.id.login_code_get).isEnabled = false
                    timer.startTimer()
                    mSpUtils.putLong("time", lastSendTime)
                    mSpUtils.putString("code", smsCode)
                    mSpUtils.putString("mobile", mobile)
                } else {
                    // Falls back to msg when desc is empty.
                    showWarningTip(it.desc.ifEmpty { it.msg })
                }
            }, Consumer {
                dismissAlertDialog()
                showWarningTip("网络异常，请重试！")
            })
    }

    // Counts the resend button down once per second until 60 s have passed
    private val timer = object : Handler(Looper.getMainLooper()) {
        fun stopTimer() {
            this.removeMessages(101)
        }

        fun startTimer() {
            // Each message leads to one handleMessage call, which posts the next one; one call
            // here starts one such chain.
            this.sendEmptyMessageDelayed(101, 1000L)
        }

        override fun handleMessage(msg: Message) {
            val curTime = System.currentTimeMillis()
            // Recomputed from lastSendTime on each tick rather than decremented, so a late message
            // still shows the correct remaining time.
            val sec = (curTime - lastSendTime) / 1000
            println("time=".plus(sec))
            if (sec >= 60) {
                // Clears the send time and skips rescheduling, which ends the chain and re-enables
                // the button.
                lastSendTime = 0

                findViewById<TextView>(R.id.login_code_get).isEnabled = true
                findViewById<TextView>(R.id.login_code_get).text = "获取验证码"
            } else {
                findViewById<TextView>(R.id.login_code_get).text = "${60 - sec} S"
                this.startTimer()
            }
        }
    }

    private fun verifyAndLogin() {
        val phoneNum = findViewById<EditText>(R.id.login_mobile).text.toString()
        if (phoneNum.isEmpty()) {
            showWarningTip("请输入手机号码")
            return
        } else if (phoneNum.length != 11) {
            showWarningTip("手机号码有误")
            return
        }
        // This local shadows the field; this.smsCode below is the stored one.
        val smsCode = findViewById<EditText>(R.id.login_code).text.toString()
        if (smsCode.isEmpty()) {
            showWarningTip("请输入短信验证码")
            return
        }
        // Passes only if the typed code equals the last received one and the typed number equals
        // the number it was sent to; editing the number after sending fails here.
        if (this.smsCode == smsCode && mobile == phoneNum) {
            showMessage("正在登录")
            doRegister(phoneNum, phoneNum, phoneNum, "6")
        } else {
            showDelayedMessage("验证码错误")
        }
    }

    override fun onDestroy() {
        // Removes queued ticks so handleMessage does not update views after the activity is
        // destroyed.
        timer.stopTimer()
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_code
    }
}
