/*
 * Walks the newer login screens under Robolectric against a BackendServer on the ApiConfig.baseUrl
 * port: the index screen, password login, SMS code login, WeChat login and the personal centre's
 * account jobs. Screens are reached as a user reaches them: a tap on one screen, nextStarted to
 * read the intent the app started, and open to build the target activity from that same intent.
 * post calls the server directly, with MD5 passwords, to make accounts or to check what the server
 * now accepts. waitFor bridges the app's background requests. setUp resets the click filter and
 * moves the clock so the first tap of a test is not filtered.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.login.onepass.ApiConfig
import app.login.onepass.SignUtil
import app.login.onepass.UserSession
import app.util.click.ClickFilter
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.MainActivity
import com.multi.type.rcd.loginAndVip.model.User
import com.multi.type.rcd.util.FuncSwitchUtils
import com.multi.type.rcd.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer
import java.net.URI
import java.time.Duration

/** The login jobs as a new user meets them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(URI(ApiConfig.baseUrl).port)
        UserSession.instance.clear()
        // Zeroing the stored last click time and moving the shadow clock 10 s ahead keeps a click
        // from an earlier test from filtering the first one here.
        ClickFilter.lastClickTime = 0
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
    }

    @After
    fun tearDown() {
        server.stop()
    }

    // ---- helpers ------------------------------------------------------------------------------

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the io-thread requests finish and their results reach the main thread. */
    private fun waitFor(done: () -> Boolean) {
        // At most about 5 s: 251 rounds of idling the main looper and sleeping 20 ms, after which
        // the assert fails on timeout.
        var n = 0
        while (!done() && n++ < 250) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** Clicks after the app's 200 ms double-click filters have passed. */
    private fun click(activity: Activity, id: Int) {
        // Both the shadow clock and real time are moved past 200 ms, so a filter reading either
        // clock lets the tap through.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        Thread.sleep(210)
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun type(activity: Activity, id: Int, text: String) =
        activity.findViewById<EditText>(id).setText(text)

    /**
     * Reading from the application shadow catches starts made by any activity; each call consumes
     * one intent, and null means nothing more was started.
     */
    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private fun <T : Activity> open(cls: Class<T>, intent: Intent?): T {
        // Building from the same intent passes its extras to the new screen; the assert fails if
        // the app started a different class.
        assertEquals(cls.name, intent!!.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A direct call to the stand-in, as another device would make it. */
    private fun post(path: String, vararg form: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(server.baseUrl() + path).post(body).build()
        // use closes the response once its body has been parsed as JSON.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body()!!.string()) }
    }

    private fun register(name: String, password: String, loginType: String = "1") =
        post("api/doRegisterOnNew", "username" to name, "pwd" to SignUtil.md5(password), "loginType" to loginType)

    private fun serverLogin(name: String, password: String) =
        post("api/doLoginOnNew", "username" to name, "pwd" to SignUtil.md5(password), "loginType" to "1").getInt("code")

    private fun passwordScreen(): LoginPasswordActivity {
        val index = Robolectric.buildActivity(LoginIndexActivity::class.java).setup().get()
        click(index, R.id.btn_login_other)
        return open(LoginPasswordActivity::class.java, nextStarted())
    }

    /** Opens the SMS screen from the index, agrees, has a code sent to mobile and returns it. */
    private fun sentCode(mobile: String): Pair<LoginCodeActivity, String> {
        val index = Robolectric.buildActivity(LoginIndexActivity::class.java).setup().get()
        click(index, R.id.login_other)
        val screen = open(LoginCodeActivity::class.java, nextStarted())
        // ll_agree is tapped directly, not through click. Once the server has taken the request,
        // the code button goes disabled and counts down from "60 S". The !! fails if the server
        // recorded no code for this number.
        screen.findViewById<View>(R.id.ll_agree).performClick()
        type(screen, R.id.login_mobile, mobile)
        click(screen, R.id.login_code_get)
        waitFor { !screen.findViewById<View>(R.id.login_code_get).isEnabled }
        assertEquals("60 S", screen.findViewById<TextView>(R.id.login_code_get).text.toString())
        return screen to server.lastSmsCode(mobile)!!
    }

    /** Logs a known password user in, as the session holds them after a login. */
    private fun loggedIn(name: String, password: String) {
        // The server's "data" is itself a JSON string holding the new userId, so it is parsed a
        // second time; the user then goes into the session without passing through any screen.
        val id = JSONObject(register(name, password).getString("data")).getString("userId")
        UserSession.instance.saveUser(User().apply {
            userId = id
            username = name
            nickName = name
            this.password = SignUtil.md5(password)
            loginType = "1"
        })
    }

    /** 微信 → agree on the index; then the WeChat app answers as it does, through the SDK's own sender. */
    private fun wechatAnswers(errCode: Int, code: String? = null) {
        val index = Robolectric.buildActivity(LoginIndexActivity::class.java).setup().get()
        click(index, R.id.btn_login_wechat)
        // The policy dialog must be agreed to before the WeChat request is made.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.policy_agree).performClick()
        idle()
        val resp = SendAuth.Resp().also { it.errCode = errCode; it.code = code }
        // The wrapper reports WeChat's package name, so MMessageActV2.send builds the message as
        // if WeChat sent it, aimed at the app's package with the response bundle and the message
        // token.
        val wechat = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
            override fun getPackageName() = MMessageActV2.MM_ENTRY_PACKAGE_NAME
        }
        MMessageActV2.send(wechat, MMessageActV2.Args().also {
            it.targetPkgName = index.packageName
            it.bundle = Bundle().also { b -> resp.toBundle(b) }
            it.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        })
        // The app's WXEntryActivity must handle the message and finish at once.
        assertTrue(open(WXEntryActivity::class.java, nextStarted()).isFinishing)
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    fun indexOffersTheOtherWaysWhenOneClickHuaweiAndWeChatAreUnavailable() {
        val index = Robolectric.buildActivity(LoginIndexActivity::class.java).setup().get()
        // With one-click login and Huawei unavailable, the mobile field is disabled and the Huawei
        // button is gone.
        assertFalse(index.findViewById<View>(R.id.login_mobile).isEnabled)
        assertEquals(View.GONE, index.findViewById<View>(R.id.btn_login_huawei).visibility)
        // WeChat goes through the real SDK, which finds no WeChat app here: nobody is logged in.
        click(index, R.id.btn_login_wechat)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.policy_agree).performClick()
        idle()
        assertFalse(UserSession.instance.isLogin())
        assertNull(nextStarted())
        click(index, R.id.login_other)
        assertEquals(LoginCodeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun weChatAnswerLogsInByTheStandInsOpenidAndCancelOrDenialLogsNobodyIn() {
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-a")
        waitFor { UserSession.instance.isLogin() }
        // Asks the server for the token and user info that belong to code-a, so the session's
        // username and nickname can be compared with the openid and nickname.
        val token = post("sns/oauth2/access_token", "code" to "code-a").getString("access_token")
        val info = post("sns/userinfo", "access_token" to token)
        val first = UserSession.instance.user!!
        assertEquals(info.getString("openid"), first.username)
        assertEquals(info.getString("nickname"), first.nickName)
        // Registering the openid with login type "2" returns code 1, unlike the 200 a fresh name
        // gets elsewhere in this class.
        assertEquals(1, register(first.username!!, first.username!!, "2").getInt("code"))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)

        UserSession.instance.clear()
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "code-b")
        waitFor { UserSession.instance.isLogin() }
        // A different code gives a different user, both by id and by username.
        assertNotEquals(first.id, UserSession.instance.user!!.id)
        assertNotEquals(first.username, UserSession.instance.user!!.username)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)

        UserSession.instance.clear()
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        // Cancel and denial each show their own toast, log nobody in and start no screen.
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast())
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED)
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        assertFalse(UserSession.instance.isLogin())
        assertNull(nextStarted())
    }

    @Test
    fun passwordLoginAfterAgreeingToThePolicyReachesMain() {
        register("alice01", "secret1")
        val screen = passwordScreen()
        type(screen, R.id.login_account, "alice01")
        type(screen, R.id.login_password, "secret1")
        click(screen, R.id.login)
        // Because the agreement box was not ticked, the login tap raises the policy dialog, and
        // agreeing there carries the login on.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.policy_agree).performClick()
        waitFor { UserSession.instance.isLogin() }
        assertEquals("alice01", UserSession.instance.user!!.username)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        register("alice01", "secret1")
        val screen = passwordScreen()
        // Ticking the agreement first keeps the policy dialog away, so the tap goes straight to
        // the server and its message is shown as a toast.
        screen.findViewById<View>(R.id.ll_agree).performClick()
        type(screen, R.id.login_account, "alice01")
        type(screen, R.id.login_password, "wrong1")
        click(screen, R.id.login)
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(UserSession.instance.isLogin())
        assertNull(nextStarted())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun refusingThePolicyLogsNobodyIn() {
        register("alice01", "secret1")
        val screen = passwordScreen()
        type(screen, R.id.login_account, "alice01")
        type(screen, R.id.login_password, "secret1")
        click(screen, R.id.login)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.policy_disagree).performClick()
        // The 300 ms sleep and the idle give a login that should not happen time to show up.
        Thread.sleep(300)
        idle()
        assertFalse(UserSession.instance.isLogin())
        assertNull(nextStarted())
    }

    @Test
    fun smsLoginWithTheSentCodeRegistersAndReachesMain() {
        val (screen, code) = sentCode("13800000001")
        type(screen, R.id.login_code, code)
        click(screen, R.id.login)
        waitFor { UserSession.instance.isLogin() }
        // After an SMS login the session holds login type "6".
        assertEquals("6", UserSession.instance.user!!.loginType)
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        val (screen, code) = sentCode("13800000001")
        // Types a code that is sure to differ from the one the server sent.
        type(screen, R.id.login_code, if (code == "000000") "111111" else "000000")
        click(screen, R.id.login)
        Thread.sleep(300)
        idle()
        assertFalse(UserSession.instance.isLogin())
        assertNull(nextStarted())
    }

    @Test
    fun reopenedCodeScreenWaitsOutTheSixtySecondsBeforeResending() {
        // Building the screen once first means the timed build below is not slowed by class
        // loading.
        Robolectric.buildActivity(LoginCodeActivity::class.java).setup() // loads its classes first
        // The screen recorded a code sent 58 s ago (a busy machine may take a while to open it).
        val sent = System.currentTimeMillis() - 58_000
        // The prefs record a send 58 s ago for this number, so the reopened screen must restore
        // the number and show a countdown of 2 or 1 s, depending on how long opening took.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginCodeW", 0).edit()
            .putLong("time", sent).putString("mobile", "13800000001").commit()
        val screen = Robolectric.buildActivity(LoginCodeActivity::class.java).setup().get()
        val get = screen.findViewById<TextView>(R.id.login_code_get)
        assertFalse(get.isEnabled)
        assertTrue(get.text.toString() in setOf("2 S", "1 S"))
        assertEquals("13800000001", screen.findViewById<EditText>(R.id.login_mobile).text.toString())
        // Sleeps until 60.1 s after the send, or not at all if that moment has passed, then runs 1
        // s of main-looper time so the countdown's next tick re-enables the button and restores
        // its label.
        Thread.sleep(maxOf(0, sent + 60_100 - System.currentTimeMillis()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(get.isEnabled)
        assertEquals("获取验证码", get.text.toString())
    }

    @Test
    fun aKnownPhoneNumberLogsInThroughTheRegisterFallback() {
        // The number is registered first with login type "6", so the SMS login meets an account
        // that already exists.
        assertEquals(200, register("13800000002", "13800000002", "6").getInt("code"))
        val (screen, code) = sentCode("13800000002")
        type(screen, R.id.login_code, code)
        click(screen, R.id.login)
        waitFor { UserSession.instance.isLogin() }
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun deleteAccountRemovesTheUserAtTheServer_alsoForOneWhoBecameVipWhileLoggedIn() {
        loggedIn("bob0001", "secret1")
        val screen = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        server.grantVip("bob0001", 30)
        // The server grants VIP after the screen is open, and requestVipStatus pulls that into the
        // session, so the deletion is made by a user who became VIP while logged in.
        FuncSwitchUtils.requestVipStatus()
        waitFor { UserSession.instance.isVip() }
        click(screen, R.id.delAccount)
        // The confirm button inside the dialog is found by its text.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "注销")
        waitFor { screen.isFinishing }
        assertFalse(UserSession.instance.isLogin())
        // Registering the same name again with a different password gives 200, showing the server
        // no longer holds the account.
        assertEquals(200, register("bob0001", "other1").getInt("code"))
    }

    @Test
    fun changedPasswordLetsTheNewOneInAndNotTheOld() {
        loggedIn("bob0001", "secret1")
        val user = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        click(user, R.id.changePassword)
        val screen = open(ChangePasswordActivity::class.java, nextStarted())
        type(screen, R.id.login_password, "secret1")
        type(screen, R.id.login_password1, "secret2")
        type(screen, R.id.login_password2, "secret2")
        click(screen, R.id.login)
        waitFor { screen.isFinishing }
        // The server now accepts only the new password, and the session keeps the new password's
        // MD5.
        assertEquals(200, serverLogin("bob0001", "secret2"))
        assertEquals(0, serverLogin("bob0001", "secret1"))
        assertEquals(SignUtil.md5("secret2"), UserSession.instance.user!!.password)
    }

    @Test
    fun personalCentreShowsVipStateOnlyForAVip() {
        // The activity is built anew after each saveUser; the VIP labels follow the session's
        // isVip and vipType, and a user with login type "6" gets no change-password entry.
        UserSession.instance.saveUser(User().apply { nickName = "carol"; loginType = "6" })
        var screen = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        assertEquals("未开通会员", screen.findViewById<TextView>(R.id.vipState).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.changePassword).visibility)
        UserSession.instance.saveUser(User().apply { nickName = "carol"; loginType = "6"; isVip = 1; vipType = "0" })
        screen = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        assertEquals("已开通会员", screen.findViewById<TextView>(R.id.vipState).text.toString())
        assertEquals("永久会员", screen.findViewById<TextView>(R.id.vipType).text.toString())
        assertEquals("长期", screen.findViewById<TextView>(R.id.vipAvailableDays).text.toString())
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text matches, not just the
     * first, idling the main looper after each node it visits.
     */
    private fun clickText(root: View, text: String) {
        if (root is TextView && root.text.toString() == text) {
            root.performClick()
        } else if (root is android.view.ViewGroup) {
            for (i in 0 until root.childCount) clickText(root.getChildAt(i), text)
        }
        idle()
    }
}
