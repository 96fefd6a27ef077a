/*
 * Runs TextRealtimeActivity while RecordTestKit feeds raw PCM in place of a microphone and a
 * backend server grants the user storage. Every tap goes through click(), which waits past the
 * app's click filter and then drains the main looper, so the effects of the click are visible when
 * it returns. The tests record, pause or resume with iv_pause and save with top_bar_right_text.
 * They then check the merged wav in the record path, the text file under savePath and the cloud
 * record that ties the two together. The last test backs out mid-recording and expects nothing
 * saved.
 */
package com.multi.type.rcd.activity.toolbox

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.kf.crypto.SpeakerTextFormatter
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.RecordTestKit
import com.multi.type.rcd.util.text.RealtimeRecognizeText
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

@RunWith(RobolectricTestRunner::class)
class TextRealtimeActivityTest {
    private lateinit var kit: RecordTestKit
    private lateinit var activity: Activity

    // 16 kHz mono 16 bit PCM
    private val second = 32000

    @Before
    fun setUp() {
        kit = RecordTestKit()
        kit.server.grantStorage(kit.userId, 10_000_000, 0)
        // A fresh activity for each test, built only after the kit and the storage grant exist.
        activity = Robolectric.buildActivity(TextRealtimeActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = kit.stop()

    private fun click(id: Int) {
        // The click filters let one click through per 200 ms of wall-clock time.
        Thread.sleep(250)
        activity.findViewById<View>(id).performClick()
        // Runs everything the click posted to the main thread before the test reads any views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun content() = activity.findViewById<TextView>(R.id.tv_content).text.toString()

    @Test
    fun twoStretchesOfSpeechAreShownThenSavedAsOneAudioFileWithItsText() {
        click(R.id.qib_record)
        // Each round is one second fed plainly and one fed with 0. The expected segments at 0–1 s
        // and 2–3 s show that only the first second of each round is recognised, for 4 s of audio
        // in all.
        repeat(2) {
            kit.audio.feed(second)
            kit.audio.feed(second, 0)
        }
        val segments = "[00:00.0-00:01.0] 此处未识别语音\n[00:02.0-00:03.0] 此处未识别语音\n"
        // Waits both for the shown text and for the kit to have handed over all the fed audio, so
        // the saved file has every byte.
        kit.waitUntil("both segments and all the audio") { content() == segments && kit.audio.drained }
        click(R.id.iv_pause)
        // Pausing turns the recording into a wav in the temp path, and saving needs that wav.
        kit.waitUntil("the recording's wav") { File(App.instance.getAppTempPath()).list()!!.any { it.endsWith(".wav") } }
        click(R.id.top_bar_right_text)
        kit.waitUntil("the screen to close") { activity.isFinishing }

        val audio = File(App.instance.getAppRecordPath()).listFiles()!!.single()
        // A 44-byte wav header plus 4 s × 32000 bytes = 128044 bytes.
        assertEquals(44L + 4 * second, audio.length())
        val text = File(App.instance.savePath).listFiles { f -> f.name.startsWith("转文字") }!!.single()
        // All segment lines are stored as the content of one single entry.
        assertEquals(segments, SpeakerTextFormatter.parseContent(text.readText()).single().content)
        val record = kit.files().single().asJsonObject
        // Both keys sit under "<userId>/realtime/"; the cover key drops the text file's extension,
        // and size is the sum of the two files.
        assertEquals("${kit.userId}/realtime/${audio.name}", record["fileId"].asString)
        assertEquals("${kit.userId}/realtime/${text.nameWithoutExtension}", record["coverFileId"].asString)
        assertEquals(3, record["cloudFileType"].asInt)
        assertEquals(audio.length() + text.length(), record["size"].asLong)
    }

    @Test
    fun aQuickResumeKeepsBothRecordingsAndASaveThatFailsFreesTheScreen() {
        val temp = File(App.instance.getAppTempPath())
        fun files(ext: String) = temp.list()!!.count { it.endsWith(ext) }
        click(R.id.qib_record)
        kit.waitUntil("the first pcm file") { files(".pcm") == 1 }
        // The writer falls behind: nothing queued for it runs until the gate opens.
        val recognizer = TextRealtimeActivity::class.java.getDeclaredField("mRealtimeRecognizeText").apply { isAccessible = true }.get(activity)
        val writer = RealtimeRecognizeText::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(recognizer) as ExecutorService
        val gate = CountDownLatch(1)
        writer.execute { gate.await() }
        kit.record(second)
        // Pause, then resume at once: resuming starts a second pcm file while the first is still
        // unwritten.
        click(R.id.iv_pause)
        click(R.id.iv_pause)
        kit.waitUntil("the second pcm file") { files(".pcm") == 2 }
        kit.record(second)
        click(R.id.iv_pause)
        // No wav is made yet, so the merge fails.
        click(R.id.top_bar_right_text)
        kit.waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "保存失败" }
        // After the failed save the progress dialog is closed, so the screen can be used again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // Opening the gate lets the queued writes run; both wavs then exist and the retry
        // succeeds.
        gate.countDown()
        kit.waitUntil("both wavs") { files(".wav") == 2 }
        click(R.id.top_bar_right_text)
        kit.waitUntil("the screen to close") { activity.isFinishing }
        // The two one-second recordings are merged into one file: 44 + 2 × 32000 = 64044 bytes.
        assertEquals(44L + 2 * second, File(App.instance.getAppRecordPath()).listFiles()!!.single().length())
    }

    @Test
    fun leavingWhileRecordingAsksFirstAndSavesNothing() {
        click(R.id.qib_record)
        kit.audio.feed(second)
        // Back is pressed only once the recording panel shows, so the exit prompt is triggered.
        kit.waitUntil("the recording to show") { activity.findViewById<View>(R.id.cl_record).visibility == View.VISIBLE }
        click(R.id.qmui_topbar_item_left_back)
        // The first back press only opens the prompt.
        assertTrue(!activity.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.m2_text_bt).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // Confirming leaves without saving, and no cloud record is added.
        assertEquals(0, kit.files().size())
    }
}
