/*
 * Tests the information screens under Robolectric. A backend on port 18080 starts before each test
 * and stops after it. idleUntil advances the main looper's clock by 50 ms at a time and sleeps 20
 * ms between rounds, so that work on other threads can post its results. It returns as soon as its
 * condition holds.
 */
package com.multi.type.rcd.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.CheckVersionUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer
import java.time.Duration

/** The information screens: policy pages, about us, feedback and the update check. */
@RunWith(RobolectricTestRunner::class)
class InfoJobsTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(18080)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun idleUntil(done: () -> Boolean) {
        // 100 rounds move the looper clock 5 s. On timeout the loop returns without error, so the
        // assertion that follows reports the failure.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun eachPolicyPageOpensWithItsContent() {
        // The privacy policy asks the backend first; with no page there it shows the bundled one.
        val pages = mapOf(0 to "privacy_policy.html", 1 to "user_agreement.html", 2 to "vip.html")
        for ((type, page) in pages) {
            val intent = Intent().putExtra("type", type)
            val activity = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
            val webView = activity.findViewById<WebView>(R.id.webView)
            idleUntil { shadowOf(webView).lastLoadedUrl != null }
            assertEquals("file:///android_asset/$page", shadowOf(webView).lastLoadedUrl)
            // Reads the asset directly, because the shadow WebView records the loaded URL but does
            // not render the page.
            assertTrue(activity.assets.open(page).bufferedReader().readText().contains("setCompany"))
        }
    }

    @Test
    fun aboutShowsTheVersionAndFeedbackThanksAndCloses() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("V3.4.3", about.findViewById<TextView>(R.id.tv_app_version).text.toString())

        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // Submits with nothing typed, and the screen still thanks the user and finishes.
        feedback.findViewById<TextView>(R.id.submitButton).performClick()
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun theUpdateDialogShowsOnlyForANewerVersion() {
        val screen = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        var code = 0
        CheckVersionUtils.checkAppVersion { code = it }
        // Waits for the callback to set a nonzero code. With the server's default version data,
        // the check ends without any dialog.
        idleUntil { code != 0 }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Once the server offers version 344 with a download URL, the same check shows an alert
        // naming 3.4.4.
        server.setNewerVersion(344, "3.4.4", "http://127.0.0.1:18080/app.apk", "修复问题", false)
        CheckVersionUtils.checkAppVersion { code = it }
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(shadowOf(dialog).message.toString().contains("更新版本：3.4.4"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button starts an activity from the about screen on the download URL, which
        // is read back through that screen's shadow.
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals("http://127.0.0.1:18080/app.apk", opened.dataString)
    }
}
