package com.multi.type.rcd.loginAndVip.ui

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import android.widget.Toast
import app.login.onepass.UserSession
import app.common.core.base.user.vipTypeLabel
import app.util.click.ClickFilter
import app.common.core.base.util.click.ClickTimeUtils
import b6H9UCu108b6H9UCu7a3u108.YS75Zju114YS75Zju93fu114.fmTLldu100fmTLldu3eeu100.AutoDisposeUtils
import reactive.stream.core.functions.Consumer
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.dialog.MsgDialog
import com.multi.type.rcd.loginAndVip.model.UserConfigModel
import kotlinx.android.synthetic.main.acitvity_user.*
import network.http.request.ApiClient

class UserActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.acitvity_user
    }

    override fun init() {
        topBar.setTitle("个人中心")
        val backButton = topBar.addLeftBackImageButton()
        // Ignore repeated clicks within 200 ms
        backButton.setOnClickListener {
            val lastClickTime =
                ClickTimeUtils.getLastClickTime(backButton)
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - lastClickTime > 200 || backButton is Checkable) {
                ClickTimeUtils.setLastClickTime(backButton, currentTimeMillis)
                finish()
            }
        }
        refreshUserInfo()
        if (UserSession.getInstance().isLoggedIn) {
            showVipInfo()
        }
    }

    private fun showVipInfo() {
        vipState.text = "已开通会员"
        val user = UserSession.getInstance().user
        vipType.text = vipTypeLabel(user.vipType)
        if ("0" == user.vipType) {
            limitDayLayout.visibility = View.VISIBLE
            vipAvailableDays.text = "长期"
        } else if (!TextUtils.isEmpty(user.vipDay)) {
            limitDayLayout.visibility = View.VISIBLE
            vipAvailableDays.text = user.vipDay
        }
    }

    fun userBtnClick(view: View) {
        if (ClickFilter.isFastClick()) {
            return
        }
        if (view === changePassword) {
            val intent = Intent(
                this@UserActivity,
                ChangePasswordActivity::class.java
            )
            startActivity(intent)
        } else if (view === loginOut) {
            UserSession.getInstance().logout()
            val toast = Toast.makeText(this@UserActivity, "退出登录成功", Toast.LENGTH_SHORT)
            toast.show()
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
            null,
            null,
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
        showDefaultMessage()
        val request = ApiClient.newRequest("api/delAccount")
        request.addParam("username", UserSession.getInstance().user.username)
        request.addParam("appid", "YOUR_APP_ID")
        request.addParam("password", UserSession.getInstance().user.password)
        request.responseAs(UserConfigModel::class.java).autoDispose((AutoDisposeUtils.getScopeProvider(this)))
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
        username.text = UserSession.getInstance().user.nickName
        nick.text = username.text
        if ("1" == UserSession.getInstance().user.loginType) {
            changePassword.visibility = View.VISIBLE
        } else {
            changePassword.visibility = View.GONE
        }
    }

    companion object {
        private fun onDeleteAccountResponse(
            activity: UserActivity,
            model: UserConfigModel
        ) {
            activity.dismissAlertDialog()
            if (model.code == 200) {
                UserSession.getInstance().logout()
                val toast = Toast.makeText(activity, "注销成功", Toast.LENGTH_SHORT)
                toast.show()
                activity.setResult(RESULT_OK)
                activity.finish()
            } else {
                activity.showToast("注销失败，请重试")
            }
        }

        private fun onDeleteAccountError(activity: UserActivity, e: Throwable) {
            activity.dismissAlertDialog()
            activity.showToast("注销失败，请重试")
        }
    }
}
