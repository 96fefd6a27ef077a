/*
 * Exercises LoginActivity and RegisterActivity against a BackendServer started on the port of
 * ApiConfig.baseUrl, so the app's own requests reach it. Accounts are made with direct OkHttp
 * posts that send the MD5 of the password. Each test fills in the form and taps. It then either
 * waits with waitFor for the outcome, or uses settle to give a request that must not happen time
 * to appear, before checking UserSession.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import app.login.onepass.ApiConfig
import app.login.onepass.SignUtil
import app.login.onepass.UserSession
import com.multi.type.rcd.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer
import java.net.URI

/** The old login and register screens, on api/dologin and api/doRegister of the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LegacyLoginTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(URI(ApiConfig.baseUrl).port)
        // Clearing the session makes every test start logged out, which the isLogin checks rely
        // on.
        UserSession.instance.clear()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        // Polls up to 251 times with 20 ms sleeps, about 5 s, idling the main looper each round so
        // results posted from background threads are delivered; the final assert fails the test on
        // timeout.
        var n = 0
        while (!done() && n++ < 250) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** Lets a request that should not be made have the time to be made. */
    private fun settle() = repeat(10) { idle(); Thread.sleep(20) }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
        idle()
    }

    /**
     * Fills the field with setText directly, with no tap or focus change.
     */
    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    @Test
    fun oldLoginNeedsTheAgreementAndLogsIn() {
        val body = FormBody.Builder().add("username", "olduser1").add("pwd", SignUtil.md5("secret1")).build()
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "api/doRegister").post(body).build())
            .execute().use { assertEquals(200, JSONObject(it.body()!!.string()).getInt("code")) }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type(login, R.id.et_account, "olduser1")
        type(login, R.id.et_password, "secret1")
        assertTrue(login.findViewById<android.view.View>(R.id.qib_login).isEnabled)

        // With the agreement not ticked, the enabled button still logs nobody in.
        click(login, R.id.qib_login)
        settle()
        assertFalse(UserSession.instance.isLogin())

        click(login, R.id.qib_agree)
        click(login, R.id.qib_login)
        waitFor { login.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals("olduser1", UserSession.instance.user!!.username)
        assertEquals(SignUtil.md5("secret1"), UserSession.instance.user!!.password)
    }

    @Test
    fun registerChecksTheFormAndRefusesAnAccountThatExists() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(register, R.id.et_account, "newuser1")
        type(register, R.id.et_password, "secret1")
        // The confirmation differs from the password, so the first register tap must not log
        // anyone in.
        type(register, R.id.et_password1, "secret2")
        click(register, R.id.qib_agree)
        click(register, R.id.qib_register)
        settle()
        assertFalse(UserSession.instance.isLogin())

        type(register, R.id.et_password1, "secret1")
        click(register, R.id.qib_register)
        waitFor { register.isFinishing }
        // After a successful register the screen finishes with RESULT_OK and the new user is in
        // the session.
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        assertEquals("newuser1", UserSession.instance.user!!.username)

        UserSession.instance.clear()
        val again = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        type(again, R.id.et_account, "newuser1")
        type(again, R.id.et_password, "secret1")
        type(again, R.id.et_password1, "secret1")
        click(again, R.id.qib_agree)
        click(again, R.id.qib_register)
        // Registering the same name again shows a tip dialog instead of finishing, and leaves the
        // session empty.
        waitFor { again.tipDialog != null }
        assertFalse(again.isFinishing)
        assertFalse(UserSession.instance.isLogin())
    }
}
