/*
 * Runs the first-launch flow under Robolectric against a BackendServer started on port 18080
 * before each test and stopped after it. Robolectric only records the Intent of each activity
 * start. So each test builds the next screen from the Intent the previous screen started, read
 * through nextStartedActivity. The privacy choice stored in SharedPreferences decides whether
 * StartActivity shows the dialog or goes straight on. show() prints the visible texts of a screen.
 */
package com.multi.type.rcd.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.multi.type.rcd.R
import com.multi.type.rcd.loginAndVip.ui.LoginIndexActivity
import com.multi.type.rcd.view.PrivacyDialog
import org.junit.After
import org.junit.Assert.assertEquals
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
import standin.backend.BackendServer
import java.time.Duration

/**
 * The start as a new user meets it: the privacy dialog, the splash with its ad configuration, then
 * the main screen, which sends a user who is not logged in to the login screen. It prints what each
 * screen shows (README: "Start the app").
 */
@RunWith(RobolectricTestRunner::class)
class StartJourneyTest {
    /**
     * A fresh server for each test; port 18080 must be free.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(18080)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun newUserAgreesAndReachesTheLoginScreen() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        show("StartActivity + PrivacyDialog", dialog.window!!.decorView)

        dialog.findViewById<View>(R.id.bt_positive).performClick()
        // nextStartedActivity takes the recorded Intent out of the shadow, so the next read
        // returns the one after it, or null.
        val launcherIntent = shadowOf(start).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, launcherIntent.component!!.className)
        assertTrue(start.isFinishing)

        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, launcherIntent).setup().get()
        show("LauncherActivity", launcher.window.decorView)
        val mainIntent = waitForStart(launcher)
        assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        // The main screen starts login during setup; the Intent is already recorded.
        val loginIntent = shadowOf(main).nextStartedActivity
        assertEquals(LoginIndexActivity::class.java.name, loginIntent.component!!.className)
        assertTrue(main.isFinishing)
        val login = Robolectric.buildActivity(LoginIndexActivity::class.java, loginIntent).setup().get()
        show("LoginIndexActivity", login.window.decorView)
    }

    @Test
    fun refusingThePolicyClosesTheAppAndASecondStartAsksAgain() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as PrivacyDialog).findViewById<View>(R.id.bt_negtive).performClick()
        assertTrue(start.isFinishing)
        // Refusing starts no screen.
        assertNull(shadowOf(start).nextStartedActivity)

        Robolectric.buildActivity(StartActivity::class.java).setup()
        // The dialog appears again, so refusing left the first-launch state in place.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aSecondStartAfterAgreeingSkipsTheDialog() {
        // Written before the activity is built so StartActivity reads it; apply() updates the
        // in-memory preferences at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit()
            .putBoolean("first", false).putString("version", "3.4.3").apply()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // No dialog was shown in this test.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(LauncherActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
    }

    /** The splash waits for the ad configuration from the backend and a 500 ms delay. */
    private fun waitForStart(activity: Activity): Intent {
        // Up to 100 rounds of 100 ms of looper time, 10 s in all, with 20 ms real sleeps for the
        // network reply. The return exits waitForStart at the first recorded start.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("${activity.javaClass.simpleName} started nothing")
    }

    private fun show(screen: String, root: View) {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // An invisible view is skipped together with all its children.
            if (v.visibility != View.VISIBLE) return
            // Line breaks become spaces so each screen prints on one line.
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString().replace('\n', ' ')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("[$screen] " + texts.joinToString(" | "))
    }
}
