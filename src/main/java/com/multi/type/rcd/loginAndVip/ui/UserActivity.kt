/*
 * Shows the signed-in user's profile and membership status from UserSession, and offers change
 * password, logout and account deletion. init fills the views once, adding membership details only
 * when the session reports a VIP. Button clicks go through userBtnClick, which routes by view
 * identity. Account deletion runs in order: a confirmation dialog, a form POST via RxHttp, then
 * the companion handlers, which dismiss the alert dialog and log out only when the server returns
 * code 200.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.login.onepass.UserSession
import app.login.onepass.MembershipNames
import app.util.click.ClickFilter
import app.util.click.lastClickTime
import io.reactivex.rxjava3.functions.Consumer
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.dialog.MsgDialog
import com.multi.type.rcd.loginAndVip.model.UserConfigModel
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

class UserActivity : BaseActivity() {
    private val topBar by lazy { findViewById<QMUITopBarLayout>(R.id.topBar) }
    private val username by lazy { findViewById<TextView>(R.id.username) }
    private val nick by lazy { findViewById<TextView>(R.id.nick) }
    private val vipState by lazy { findViewById<TextView>(R.id.vipState) }
    private val vipType by lazy { findViewById<TextView>(R.id.vipType) }
    private val limitDayLayout by lazy { findViewById<LinearLayout>(R.id.limitDayLayout) }
    private val vipAvailableDays by lazy { findViewById<TextView>(R.id.vipAvailableDays) }
    private val changePassword by lazy { findViewById<TextView>(R.id.changePassword) }
    private val loginOut by lazy { findViewById<TextView>(R.id.loginOut) }
    private val delAccount by lazy { findViewById<TextView>(R.id.delAccount) }

    override fun getLayoutId(): Int {
        return R.layout.acitvity_user
    }

    override fun init() {
        topBar.setTitle("个人中心")
        val backButton = topBar.addLeftBackImageButton()
        // Ignore repeated clicks within 200 ms
        backButton.setOnClickListener {
            val lastClickTime =
                backButton.lastClickTime
            val currentTimeMillis = System.currentTimeMillis()
            // A Checkable view skips the time check, so each of its clicks finishes the activity.
            if (currentTimeMillis - lastClickTime > 200 || backButton is Checkable) {
                backButton.lastClickTime = currentTimeMillis
                finish()
            }
        }
        // Both refreshUserInfo and showVipInfo dereference UserSession.instance.user with !!, so
        // this screen needs a logged-in user or it throws.
        refreshUserInfo()
        if (UserSession.instance.isVip()) {
            showVipInfo()
        }
    }

    private fun showVipInfo() {
        vipState.text = "已开通会员"
        val user = UserSession.instance.user!!
        vipType.text = MembershipNames.getMembershipName(user.vipType)
        // A vipType of "0" always shows the days row with a fixed text. Any other type shows it
        // only when vipDay is non-empty; otherwise the row's visibility is left unchanged.
        if ("0" == user.vipType) {
            limitDayLayout.visibility = View.VISIBLE
            vipAvailableDays.text = "长期"
        } else if (!TextUtils.isEmpty(user.vipDay)) {
            limitDayLayout.visibility = View.VISIBLE
            vipAvailableDays.text = user.vipDay
        }
    }

    fun userBtnClick(view: View) {
        // A click that ClickFilter reports as too fast is dropped, whichever button it came from.
        if (ClickFilter.isFastClick()) {
            return
        }
        // The === checks compare against the same lazily found views, so a view from another
        // layout matches no branch.
        if (view === changePassword) {
            val intent = Intent(
                this@UserActivity,
                ChangePasswordActivity::class.java
            )
            startActivity(intent)
        } else if (view === loginOut) {
            UserSession.instance.logout()
            Toast.makeText(this@UserActivity, "退出登录成功", Toast.LENGTH_SHORT).show()
            // RESULT_OK tells the caller that the session has ended.
            setResult(RESULT_OK)
            finish()
        } else if (view === delAccount) {
            showDelAccountDialog()
        }
    }

    private fun showDelAccountDialog() {
        MsgDialog(
            mContext,
            "1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。",
            "提示",
            "取消",
            "注销",
            false,
            R.drawable.dialog_right_select_bg
        ) { action: Int ->
            if (action == 1) {
                deleteAccount()
            }
        }.show()
    }

    private fun deleteAccount() {
        // Both the success handler and the error handler call dismissAlertDialog, so every outcome
        // of the request closes what is shown here.
        showDefaultMessage()
        val request = RxHttp.postForm("api/delAccount")
        request.add("username", UserSession.instance.user!!.username)
        request.add("appid", "YOUR_APP_ID")
        request.add("password", UserSession.instance.user!!.password)
        // RxLife.toMain delivers the result on the main thread, tied to this activity's lifecycle.
        request.asClass(UserConfigModel::class.java).to(RxLife.toMain(this))
            .subscribe(
                Consumer { model: UserConfigModel ->
                    onDeleteAccountResponse(
                        this,
                        model
                    )
                }
            ) { e: Throwable ->
                onDeleteAccountError(
                    this,
                    e
                )
            }
    }

    private fun refreshUserInfo() {
        username.text = UserSession.instance.user!!.nickName
        // Both text views end up showing the nickname.
        nick.text = username.text
        // Only loginType "1" shows the change-password entry.
        if ("1" == UserSession.instance.user!!.loginType) {
            changePassword.visibility = View.VISIBLE
        } else {
            changePassword.visibility = View.GONE
        }
    }

    companion object {
        /**
         * The handlers take the activity as a parameter and update it directly.
         */
        private fun onDeleteAccountResponse(
            activity: UserActivity,
            model: UserConfigModel
        ) {
            activity.dismissAlertDialog()
            // The session is cleared only on code 200. Any other code keeps the user logged in and
            // shows a retry toast.
            if (model.code == 200) {
                UserSession.instance.logout()
                Toast.makeText(activity, "注销成功", Toast.LENGTH_SHORT).show()
                activity.setResult(RESULT_OK)
                activity.finish()
            } else {
                activity.showToast("注销失败，请重试")
            }
        }

        /**
         * A failed request shows the same retry toast as a non-200 response and leaves the session
         * intact.
         */
        private fun onDeleteAccountError(activity: UserActivity, e: Throwable) {
            activity.dismissAlertDialog()
            activity.showToast("注销失败，请重试")
        }
    }
}
