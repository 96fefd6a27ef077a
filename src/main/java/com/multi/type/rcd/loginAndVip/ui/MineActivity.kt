/*
 * Builds the profile screen: a header text that shows login state, a VIP icon, and a list of icons
 * whose click position picks the next screen. The header, the VIP icon and list row 0 all send
 * logged-out users to the login flow. A UserEvent delivered through EventBus re-reads the session
 * to update the header.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.multi.type.rcd.R
import com.multi.type.rcd.activity.AboutUsActivity
import com.multi.type.rcd.activity.FeedbackActivity
import com.multi.type.rcd.activity.PrivacyActivity
import com.multi.type.rcd.adapter.LoginMineAdapter
import com.multi.type.rcd.base.BaseActivity
import app.ads.AdSdkManager
import com.multi.type.rcd.loginAndVip.model.UserEvent
import app.login.onepass.UserSession

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MineActivity : BaseActivity() {

    /**
     * Runs on the main thread because it writes to a TextView, and it ignores the event's
     * contents, reading the session again instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserName()
    }

    /**
     * The header text and list row 0 both call this, so they route the same way: logged-in users
     * go to UserActivity and others to login.
     */
    private fun handleUserClick() {
        if (UserSession.instance.isLogin()) {
            startActivity<UserActivity>()
        } else {
            LoginIndexActivity.start(mContext)
        }
    }

    /**
     * Uses the same login check as handleUserClick, so the VIP center opens only for a logged-in
     * session.
     */
    private fun handleVipClick() {
        if (UserSession.instance.isLogin()) {
            VipCenterActivity.start(mContext)
        } else {
            LoginIndexActivity.start(mContext)
        }
    }

    override fun getLayoutId(): Int = R.layout.login_mine

    override fun init() {

        registerIfNeeded()

        refreshUserName()

        findViewById<TextView>(R.id.tv_personal).setOnClickListener {
            handleUserClick()
        }

        findViewById<ImageView>(R.id.iv_vip).setOnClickListener {
            handleVipClick()
        }

        // The order of this list sets the click positions handled below: index 0 through 4 match
        // branches 0 through 4, so reordering items means updating the when branches too.
        val data = arrayListOf(
            R.mipmap.login_mine_personal,
            R.mipmap.icon_set_feedback,
            R.mipmap.icon_set_about_us,
            R.mipmap.icon_set_privacy_policy,
            R.mipmap.icon_set_user_agreement,
        )

        // A sixth row (index 5) is added only when the channel string resource equals this value,
        // so position 5 exists only there; its first icon mirrors the current ads setting.
        if (getString(R.string.channel) == "vivo") {
            val noticeStatusIcon = if (AdSdkManager.isPersonalAdsEnabled()) {
                R.mipmap.icon_set_notice_open
            } else {
                R.mipmap.icon_set_notice_close
            }
            data.add(noticeStatusIcon)
        }

        val adapter = LoginMineAdapter(data)
        adapter.setOnItemClickListener { _, _, position ->
            when (position) {
                0 -> handleUserClick()
                1 -> startActivity<FeedbackActivity>()
                2 -> startActivity<AboutUsActivity>()
                3 -> PrivacyActivity.start(mContext, 0)
                4 -> PrivacyActivity.start(mContext, 1)
                // Only present on the vivo channel: toggles personalized recommendations
                5 -> {
                    // Decides from the stored setting, not the shown icon: when enabled, row 5
                    // gets the closed icon, the setting is saved as false, and the "off" toast
                    // shows.
                    if (AdSdkManager.isPersonalAdsEnabled()) {
                        adapter.setData(position, R.mipmap.icon_set_notice_close)
                        AdSdkManager.updatePersonalAdsSetting(false)
                        Toast.makeText(this, "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                    } else {
                        adapter.setData(position, R.mipmap.icon_set_notice_open)
                        AdSdkManager.updatePersonalAdsSetting(true)
                        Toast.makeText(this, "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // Change animations are turned off so swapping row 5's icon with setData redraws without
        // the change animation; the cast relies on the default animator being a
        // SimpleItemAnimator.
        findViewById<RecyclerView>(R.id.recycler_mine).layoutManager = LinearLayoutManager(mContext)
        (findViewById<RecyclerView>(R.id.recycler_mine).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        findViewById<RecyclerView>(R.id.recycler_mine).adapter = adapter

    }

    /**
     * A loginType of "1" shows username and any other value shows nickName; the !! relies on a
     * logged-in session always holding a user.
     */
    private fun refreshUserName() {
        if (UserSession.instance.isLogin()) {
            val user = UserSession.instance.user!!
            findViewById<TextView>(R.id.tv_personal).text =
                if ("1" == user.loginType) user.username else user.nickName
        } else {
            findViewById<TextView>(R.id.tv_personal).text = "登录/注册"
        }
    }

}
