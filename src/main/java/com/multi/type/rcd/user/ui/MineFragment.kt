/*
 * The "Mine" tab builds a list of six icon entries, plus a seventh toggle for personalised ads on
 * the vivo channel, and dispatches taps by position. Each time the tab resumes, onResume refreshes
 * the name, the VIP label and the customer-service unread count from UserSession. The user screen
 * opens through a launcher whose result ignores the result code and checks only the login state,
 * so logging out or deleting the account there sends the app back to the login screen and closes
 * the host.
 */
package com.multi.type.rcd.user.ui

import android.content.Intent
import android.widget.ImageView
import android.widget.Toast
import app.ads.AdSdkManager
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.kf.chat.KfChatManager
import app.login.onepass.MembershipNames
import app.login.onepass.UserSession
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.AboutUsActivity
import com.multi.type.rcd.activity.FeedbackActivity
import com.multi.type.rcd.activity.PrivacyActivity
import com.multi.type.rcd.adapter.LoginMineAdapter
import com.multi.type.rcd.base.BaseFragment
import com.multi.type.rcd.loginAndVip.ui.LoginIndexActivity
import com.multi.type.rcd.loginAndVip.ui.UserActivity
import com.multi.type.rcd.loginAndVip.ui.VipCenterActivity

/**
 * 我的（主页第 4 个标签）：用户名与会员状态，个人中心、意见反馈、关于我们、隐私政策、用户协议、在线客服，
 * vivo 渠道另有个性化推荐开关
 */
class MineFragment : BaseFragment() {

    /**
     * The order of these icons is the order of positions 0–5 in the click handler, so adding or
     * moving an icon means changing both.
     */
    private val adapter = LoginMineAdapter(
        arrayListOf(
            R.mipmap.login_mine_personal,
            R.mipmap.icon_set_feedback,
            R.mipmap.icon_set_about_us,
            R.mipmap.icon_set_privacy_policy,
            R.mipmap.icon_set_user_agreement,
            R.mipmap.icon_msg,
        )
    )

    // 个人中心里退出登录或注销账号后，回到登录页
    private val userLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The result code is not read; leaving UserActivity while still logged in does nothing.
        if (!UserSession.instance.isLogin()) {
            LoginIndexActivity.start(hostContext)
            hostActivity.finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.login_mine

    override fun lazyLoad() {
        // As on the older MineActivity, the personalised-recommendation switch is offered on the vivo channel.
        if (getString(R.string.channel) == "vivo") {
            // This toggle becomes position 6, which the click handler treats as the ad switch, and
            // its icon shows the current setting.
            adapter.addData(if (AdSdkManager.isPersonalAdsEnabled()) R.mipmap.icon_set_notice_open else R.mipmap.icon_set_notice_close)
        }
        val root = requireView()
        root.findViewById<TextView>(R.id.tv_personal).setOnClickListener { openUser() }
        root.findViewById<ImageView>(R.id.iv_vip).setOnClickListener { VipCenterActivity.start(hostContext) }
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> openUser()
                1 -> startActivity(Intent(hostContext, FeedbackActivity::class.java))
                2 -> startActivity(Intent(hostContext, AboutUsActivity::class.java))
                3 -> PrivacyActivity.start(hostContext, 0)
                4 -> PrivacyActivity.start(hostContext, 1)
                5 -> KfChatManager.getInstance().initChat()
                6 -> {
                    // The new state is the inverse of the current one. For example, if ads are
                    // enabled now, enabled becomes false, the close icon is set, the setting is
                    // stored and the "closed" toast appears.
                    val enabled = !AdSdkManager.isPersonalAdsEnabled()
                    adapter.setData(position, if (enabled) R.mipmap.icon_set_notice_open else R.mipmap.icon_set_notice_close)
                    AdSdkManager.updatePersonalAdsSetting(enabled)
                    Toast.makeText(hostContext, if (enabled) "个性化推荐已开启" else "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                }
            }
        }
        val list = root.findViewById<RecyclerView>(R.id.recycler_mine)
        list.layoutManager = LinearLayoutManager(hostContext)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // With no user in the session, the labels keep whatever they already show.
        val user = UserSession.instance.user ?: return
        // loginType "1" is password login, which shows the username; the other login types show
        // the nickname.
        requireView().findViewById<TextView>(R.id.tv_personal).text =
            if ("1" == user.loginType) user.username else user.nickName
        // MembershipNames maps the user's vipType to the label shown for a VIP.
        requireView().findViewById<TextView>(R.id.tv_vip_state).text =
            if (UserSession.instance.isVip()) MembershipNames.getMembershipName(user.vipType) else "未开通会员"
        // The count callback is moved onto the UI thread before it touches the adapter.
        KfChatManager.getInstance().getUnreadCount { count -> hostActivity.runOnUiThread { adapter.setUnreadCount(count) } }
    }

    private fun openUser() {
        userLauncher.launch(Intent(hostContext, UserActivity::class.java))
    }
}
