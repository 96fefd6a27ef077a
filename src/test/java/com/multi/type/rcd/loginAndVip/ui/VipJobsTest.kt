/*
 * Robolectric tests that drive the paywall and membership flows against a local backend server,
 * which each test starts on port 18080 and stops afterwards. setUp clears the session, the VIP
 * goods config, the function switches and the last click time, because these global objects would
 * otherwise carry one test's state into the next. The helpers are meant to be combined: log in
 * through the backend, open a gated screen and wait for its switches, tap the gated tool, or go
 * through the member centre to the pay page. Each test then checks which activity was started
 * next, what the latest dialog says, and the VIP flag. Background results are awaited with
 * idleUntil, which keeps idling the main looper until a condition holds.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import app.login.onepass.UserSession
import app.ui.dialog.LoginHelper
import app.ui.dialog.TipDialog
import app.ui.dialog.VipDialogHelper
import app.util.VipConfigHolder
import app.util.click.ClickFilter
import com.google.gson.Gson
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.ad.AdActivity
import com.multi.type.rcd.loginAndVip.model.UserConfigModel
import com.multi.type.rcd.util.FuncSwitchUtils
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import standin.backend.BackendServer
import java.time.Duration

/** Stands for a toolbox screen: a tool behind the paywall under the key "CropActivity". */
class GatedToolActivity : AdActivity() {
    /**
     * Counts the calls to onAdClosed, which the tests read as the number of times the tool
     * actually ran.
     */
    var runs = 0
    override fun getLayoutId() = R.layout.dialog_tips
    override fun init() {}
    override fun onAdClosed() {
        // The use is recorded under the same key that tap passes to showAdForKey, so the first
        // test's second tap is refused after one such use.
        runs++
        FuncSwitchUtils.countFuncUse("CropActivity")
    }
}

@RunWith(RobolectricTestRunner::class)
class VipJobsTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // The fixed port must match the base URL the app's requests use, since tests compare
        // started URLs against server.baseUrl().
        server = BackendServer.start(18080)
        // The member centre keeps its coupons in LitePal, which the application must have initialised.
        LitePal.initialize(App.instance)
        UserSession.instance.clear()
        VipConfigHolder.vipConfig = null
        FuncSwitchUtils.switchData = null
        // Together with tap advancing the clock one second, this puts each tap well after the last
        // recorded click.
        ClickFilter.lastClickTime = 0
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun idleUntil(what: String, cond: () -> Boolean) {
        // Five seconds of real time, in nanoseconds; the condition is checked first, so one that
        // already holds returns without idling.
        val end = System.nanoTime() + 5_000_000_000L
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.nanoTime() < end)
            // Idling runs whatever background work has posted so far, and the 10 ms sleep gives
            // those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Registers a user at the backend and logs in as that user (a saved session). */
    private fun logIn(name: String) {
        // Registration both creates the user and returns it in the response's obj field, which
        // becomes the saved session; a missing body or obj fails the test at the !!.
        val body = FormBody.Builder().add("username", name).add("pwd", "pw").add("loginType", "1").build()
        val json = OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "api/doRegister").post(body).build())
            .execute().body()!!.string()
        UserSession.instance.saveUser(Gson().fromJson(json, UserConfigModel::class.java).obj!!)
    }

    /** A screen that calls FuncSwitchUtils.load() while it is created, as MainActivity does. */
    private fun gatedTool(): GatedToolActivity {
        // Only create runs before load(), so the switches are requested while the screen is being
        // created and before it starts.
        val controller = Robolectric.buildActivity(GatedToolActivity::class.java).create()
        FuncSwitchUtils.load()
        val tool = controller.start().resume().get()
        // setUp nulled switchData, so a non-null value here shows that this load has finished.
        idleUntil("the switches") { FuncSwitchUtils.switchData != null }
        return tool
    }

    private fun tap(tool: GatedToolActivity) {
        // Moves the clock on so the tap is not filtered as too close to the previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        tool.showAdForKey("CropActivity")
        // Runs the work that showAdForKey posted, such as starting another activity.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to be
     * found and clicked.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Opens the member centre from the paywall of a logged-in non-VIP and pays the selected goods. */
    private fun payInMemberCentre(): Pair<VipCenterActivity, Intent> {
        val centre = start(VipCenterActivity::class.java)
        // The price reaching ¥98 shows that the goods came from the backend and one is selected.
        idleUntil("the goods") { centre.findViewById<TextView>(R.id.tvTotalPrice).text.toString() == "¥98" }
        centre.findViewById<TextView>(R.id.openVip).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if the pay button opened some other dialog first.
        val agreement = latestDialog() as LoginHelper
        agreement.findViewById<TextView>(R.id.tvOpenVip).performClick()
        var payPage: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept in payPage at the
        // moment it appears.
        idleUntil("the pay page") { shadowOf(centre).nextStartedActivity?.also { payPage = it } != null }
        return centre to payPage!!
    }

    @Test
    fun gatedToolGivesOneFreeUseThenOpensMemberCentreForLoggedInNonVip() {
        logIn("alice")
        val tool = gatedTool()

        tap(tool)
        assertEquals("first use is free", 1, tool.runs)
        tap(tool)
        assertEquals("second use is refused", 1, tool.runs)
        // The refused tap sends a logged-in non-VIP to the member centre.
        assertEquals(VipCenterActivity::class.java.name, shadowOf(tool).nextStartedActivity.component!!.className)
    }

    @Test
    fun needVipSwitchRemovesFreeUseAndNotLoggedInGoesToLogin() {
        server.setSwitch("if_need_vip", true)
        val tool = gatedTool()

        tap(tool)
        assertEquals(0, tool.runs)
        // With the switch on there is no free use, and a user who is not logged in is sent to log
        // in instead.
        assertEquals(LoginIndexActivity::class.java.name, shadowOf(tool).nextStartedActivity.component!!.className)
    }

    @Test
    fun payingInMemberCentreOpensOrderPageAndVipStaysOff() {
        logIn("bob")
        val (_, payPage) = payInMemberCentre()

        assertEquals(H5PayActivity::class.java.name, payPage.component!!.className)
        assertEquals("wxpay", payPage.getStringExtra("PayType"))
        val orderUrl = payPage.getStringExtra("OrderUrl")!!
        assertTrue(orderUrl, orderUrl.startsWith(server.baseUrl() + "pay/order?orderNo="))
        val h5 = start(H5PayActivity::class.java, payPage)
        // The H5 page loads exactly the order URL it was given in its intent.
        assertEquals(orderUrl, shadowOf(h5.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        FuncSwitchUtils.requestVipStatus()
        // The fixed sleep lets the status request answer before the looper runs its callback; the
        // backend has granted nothing, so VIP stays off.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(UserSession.instance.isVip())
    }

    @Test
    fun afterVipIsGrantedThePayResultRefreshShowsVipAndTheToolRunsAtOnce() {
        logIn("carol")
        val tool = gatedTool()
        tap(tool)
        // This tap takes the free use, so the later tap can run only because the user is VIP.
        val (centre, payPage) = payInMemberCentre()

        server.grantVip("carol", 30)
        // This stands for returning from the pay page with RESULT_OK, which makes the centre ask
        // for the VIP status again.
        shadowOf(centre).receiveResult(payPage, Activity.RESULT_OK, null)
        idleUntil("the VIP refresh") { UserSession.instance.isVip() }
        val tip = latestDialog() as TipDialog
        assertEquals("刷新结果", tip.findViewById<TextView>(R.id.tvPositive).text.toString())
        tip.findViewById<TextView>(R.id.tvPositive).performClick()

        tap(tool)
        assertEquals(2, tool.runs)
        // The tool ran on the second tap and started no other screen.
        assertNull(shadowOf(tool).nextStartedActivity)
    }

    @Test
    fun lapsedVipIsLoggedOutWithTheTip() {
        logIn("dave")
        // Only the saved session says VIP; the backend never granted dave VIP, so the check on
        // tapping logs him out.
        UserSession.instance.saveUser(UserSession.instance.user!!.apply { isVip = 1 })
        val tool = gatedTool()

        tap(tool)
        idleUntil("the logout") { !UserSession.instance.isLogin() }
        val tip = latestDialog() as TipDialog
        assertTrue(tip.isShowing)
        assertEquals("您的会员已失效，请重新开通", tip.findViewById<TextView>(R.id.tvMsg).text.toString())
        tip.findViewById<TextView>(R.id.tvPositive).performClick()
        // The positive button both dismisses the tip and sends the user to log in.
        assertFalse(tip.isShowing)
        assertEquals(LoginIndexActivity::class.java.name, shadowOf(tool).nextStartedActivity.component!!.className)
    }

    @Test
    fun foreverSheetClosesWithoutAnOrderAndRefusesAPermanentMember() {
        var sheet = start(VipPayForeverActivity::class.java)
        sheet.findViewById<View>(R.id.ivClose).performClick()
        (latestDialog() as VipDialogHelper).findViewById<TextView>(R.id.tvClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.isFinishing)
        assertNull(shadowOf(sheet).nextStartedActivity)

        logIn("frank")
        server.grantVip("frank", 0)
        // Frank is made a member at the backend and in the saved session, which is the state the
        // test name calls a permanent member.
        UserSession.instance.saveUser(UserSession.instance.user!!.apply { isVip = 1; vipType = "0" })
        sheet = start(VipPayForeverActivity::class.java)
        sheet.findViewById<View>(R.id.ivClose).performClick()
        // For this member the close icon finishes the sheet at once, without asking.
        assertTrue(sheet.isFinishing)
        sheet = start(VipPayForeverActivity::class.java)
        sheet.findViewById<View>(R.id.openVip).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog's type is not checked here, so its texts are gathered from the view tree
        // instead.
        assertTrue(texts(latestDialog()!!.window!!.decorView).contains("您已经是永久会员了"))
        assertNull(shadowOf(sheet).nextStartedActivity)
    }

    /**
     * Collects the texts of all TextViews under v depth first, including subclasses; other leaf
     * views add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun withGoodsLoadedThePaywallOpensQuickPaySheetWhichPaysAndAsksBeforeLeaving() {
        logIn("erin")
        start(VipCenterActivity::class.java)
        // Opening the member centre fills the shared goods config, which the paywall then uses.
        idleUntil("the goods config") { VipConfigHolder.vipConfig != null }
        val tool = gatedTool()
        tap(tool)
        tap(tool)
        // The first tap is free; with the goods config loaded, the refused tap opens the quick pay
        // sheet instead of the member centre.
        assertEquals(VipPayActivity::class.java.name, shadowOf(tool).nextStartedActivity.component!!.className)

        val sheet = start(VipPayActivity::class.java)
        idleUntil("the goods") { sheet.findViewById<TextView>(R.id.tvVipDesc).text.toString() == "年度会员直降" }
        sheet.findViewById<TextView>(R.id.openVip).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (latestDialog() as LoginHelper).findViewById<TextView>(R.id.tvOpenVip).performClick()
        var payPage: Intent? = null
        idleUntil("the pay page") { shadowOf(sheet).nextStartedActivity?.also { payPage = it } != null }
        assertEquals(H5PayActivity::class.java.name, payPage!!.component!!.className)

        sheet.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Pressing back does not leave the sheet at once; it shows a dialog first.
        assertFalse(sheet.isFinishing)
        (latestDialog() as VipDialogHelper).findViewById<TextView>(R.id.tvClose).performClick()
        assertTrue(sheet.isFinishing)
        assertFalse(UserSession.instance.isVip())
    }

    @Test
    fun memberCentreWhoseGoodsDidNotLoadResetsThePriceWithoutCrashing() {
        logIn("gina")
        // Stopping the server before the centre opens makes its goods request fail.
        server.stop()
        val centre = start(VipCenterActivity::class.java)
        centre.clearActivityStartTime() // as the coupon countdown's end does
        // With no goods loaded, the price falls back to the bare currency sign instead of
        // crashing.
        assertEquals("¥", centre.findViewById<TextView>(R.id.tvTotalPrice).text.toString())
    }

    @Test
    fun weChatOrderPageLoadsAnOrdinaryLinkOnceWithTheReferer() {
        val app = RuntimeEnvironment.getApplication()
        // Registering this package makes the app see WeChat as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val page = start(WechatPayActivity::class.java, WechatPayActivity.companion.newIntent(app, server.baseUrl() + "pay/order"))
        val webView = page.findViewById<WebView>(R.id.webView)
        val link = server.baseUrl() + "pay/next"
        // A main-frame GET from a user gesture that is not a redirect, the case of an ordinary
        // link.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true means the client took over the navigation and loaded the link through the
        // WebView.
        assertTrue("the page loads it itself", shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        assertEquals(link, shadowOf(webView).lastLoadedUrl)
        // The link is loaded with the Referer header that this test expects.
        assertEquals("https://www.payment.example/", shadowOf(webView).lastAdditionalHttpHeaders["Referer"])
    }

}
