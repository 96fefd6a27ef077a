/*
 * Robolectric tests that host MineFragment in a bare FragmentActivity, with a user already saved
 * in UserSession, and check the Mine tab. The first test checks the shown name and VIP state, then
 * follows the round trip to the personal centre, where logging out finishes that screen and its
 * result returns the host to login. The other tests measure and lay out the fragment's
 * RecyclerView by hand so that each row has a view holder, then click rows by adapter position and
 * check their effects.
 */
package com.multi.type.rcd.user.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdSdkManager
import androidx.fragment.app.FragmentActivity
import app.login.onepass.UserSession
import app.util.click.ClickFilter
import com.multi.type.rcd.R
import com.multi.type.rcd.loginAndVip.model.User
import com.multi.type.rcd.loginAndVip.ui.LoginIndexActivity
import com.multi.type.rcd.loginAndVip.ui.UserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The Mine tab: who is logged in, the personal centre, and logging out back to the login screen. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    @Test
    fun mineTabShowsTheUserAndLogOutReturnsToLogin() {
        // The first test starts from no recorded click, so the click filter cannot swallow its
        // clicks.
        ClickFilter.lastClickTime = 0
        UserSession.instance.saveUser(User().apply { username = "dave01"; nickName = "Dave"; loginType = "1" })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        // The name shown is the username, not the nickname.
        assertEquals("dave01", host.findViewById<TextView>(R.id.tv_personal).text.toString())
        // A saved user with no VIP flag is shown as having no membership.
        assertEquals("未开通会员", host.findViewById<TextView>(R.id.tv_vip_state).text.toString())

        host.findViewById<View>(R.id.tv_personal).performClick()
        // The personal row starts UserActivity for a result; its request intent is used to build
        // that activity, and its result code is fed back below.
        val request = shadowOf(host).nextStartedActivityForResult
        assertEquals(UserActivity::class.java.name, request.intent.component!!.className)
        val user = Robolectric.buildActivity(UserActivity::class.java, request.intent).setup().get()
        user.findViewById<View>(R.id.loginOut).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(UserSession.instance.isLogin())
        assertTrue(user.isFinishing)

        // Handing UserActivity's result back to the host is what makes the host open login and
        // finish.
        shadowOf(host).receiveResult(request.intent, shadowOf(user).resultCode, null)
        assertEquals(LoginIndexActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertTrue(host.isFinishing)
    }

    @Test
    fun personalisedRecommendationSwitchOnTheVivoChannel() {
        UserSession.instance.saveUser(User().apply { username = "erin01"; loginType = "1" })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.recycler_mine)
        // A height of 100000 px, laid out exactly, leaves room for every row, so a holder exists
        // for each position that is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 100000)
        // The build's channel is vivo: the seventh row is the switch, on by default.
        assertTrue(AdSdkManager.isPersonalAdsEnabled())
        list.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        assertFalse(AdSdkManager.isPersonalAdsEnabled())
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun customerServiceRowRunsWithTheChatServiceUnavailable() {
        UserSession.instance.saveUser(User().apply { username = "fay01"; nickName = "Fay"; loginType = "6" })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MineFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.recycler_mine)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 100000)
        // Runs the work the rows posted, so the unread count has been applied before the badge is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The chat stand-in reports no unread messages, so the row shows no badge.
        val row = list.findViewHolderForAdapterPosition(5)!!.itemView
        assertEquals(View.GONE, row.findViewById<View>(R.id.tv_read_point).visibility)
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(host.isFinishing)
        // With the chat service unavailable, tapping the row neither finishes the host nor starts
        // any screen.
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }
}
