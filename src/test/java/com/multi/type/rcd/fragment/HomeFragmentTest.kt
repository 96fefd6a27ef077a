/*
 * Drives HomeFragment inside a bare AppCompatActivity under Robolectric. RecordTestKit feeds
 * recorded audio and holds the backend's files list and the recording service. Each test taps the
 * fragment's buttons through click, which waits out the click filters and then drains the main
 * looper so posted UI work has run before any assertion. The tests cover a recording that is
 * paused, resumed, saved and uploaded; a cancelled recording; an upload the backend refuses; the
 * microphone permission path; and the mode dialog. Audio sizes are counted in bytes of 16 kHz mono
 * 16-bit PCM through second.
 */
package com.multi.type.rcd.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.app.base.core.util.oss.OssManager
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.RecordTestKit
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var kit: RecordTestKit
    private lateinit var home: HomeFragment

    // 16 kHz mono 16 bit PCM
    private val second = 32000

    @Before
    fun setUp() {
        kit = RecordTestKit()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        home = HomeFragment()
        // commitNow attaches the fragment synchronously, and the idle after it runs anything its
        // creation posted to the main looper.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, home).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = kit.stop()

    private fun click(id: Int) {
        // The click filters let one click through per 200 ms of wall-clock time.
        Thread.sleep(250)
        // Draining the main looper after the click lets handlers posted by the tap run before the
        // caller asserts anything.
        home.requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lists only the .wav files in the app's record folder; the !! throws if the folder cannot be
     * listed, so a missing folder fails the test instead of reading as empty.
     */
    private fun wavs() = File(App.instance.getAppRecordPath()).listFiles { f -> f.name.endsWith(".wav") }!!.toList()

    @Test
    fun recordPauseResumeAndSaveUploadsTheWav() {
        // Gives the user storage at the server first, so the upload is accepted;
        // refusedUploadKeepsTheLocalFileAndSaysSo leaves this out.
        kit.server.grantStorage(kit.userId, 10_000_000, 0)
        click(R.id.qib_record)
        kit.record(2 * second)
        click(R.id.qib_record)
        // After the second tap of the same button the service reports state 2, and the take
        // recorded after the third tap ends up in the same WAV as the first.
        assertEquals(2, kit.service.getRecordingState())
        click(R.id.qib_record)
        kit.record(second)
        click(R.id.qib_sure)
        kit.waitUntil("the record at the backend") { kit.files().size() == 1 }

        // Both takes, in order, in one WAV of 3 s.
        val wav = wavs().single()
        // The file is the 44-byte WAV header plus 2 s and 1 s of PCM: 44 + 3 × 32000 = 96044
        // bytes.
        assertEquals(44L + 3 * second, wav.length())
        // In the standard WAV header, offset 24 holds the sample rate, 28 the byte rate and 40 the
        // data size, all little-endian.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        RandomAccessFile(wav, "r").use { it.readFully(header.array()) }
        assertEquals(16000, header.getInt(24))
        assertEquals(second, header.getInt(28))
        assertEquals(3 * second, header.getInt(40))
        // The backend record's fileId is the user id, "/record/" and the file name, and its size
        // must equal the local file's length.
        val record = kit.files()[0].asJsonObject
        assertEquals(kit.userId + "/record/" + wav.name, record["fileId"].asString)
        assertEquals(wav.name, record["fileName"].asString)
        assertEquals(wav.length(), record["size"].asLong)
        assertEquals(1, record["cloudFileType"].asInt)
        assertFalse(home.isRecordingActive())
    }

    @Test
    fun cancelLeavesNothing() {
        click(R.id.qib_record)
        kit.record(second)
        click(R.id.qib_cancel)
        kit.waitUntil("the recording to be dropped") {
            File(App.instance.getAppTempPath()).list()!!.isEmpty()
        }
        // Runs 2 s of main-looper time after the temp folder empties, so delayed UI work from the
        // cancel has run before the state, files and timer text are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, kit.service.getRecordingState())
        assertTrue(wavs().isEmpty())
        assertEquals(0, kit.files().size())
        assertEquals("00 : 00 : 00", home.requireView().findViewById<TextView>(R.id.tv_time).text.toString())
    }

    @Test
    fun refusedUploadKeepsTheLocalFileAndSaysSo() {
        // The user has no cloud storage, so the backend refuses the record.
        click(R.id.qib_record)
        kit.record(second)
        click(R.id.qib_sure)
        // Waits for any toast and then checks its exact text; a null toast means the save has not
        // finished yet.
        kit.waitUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("保存到文件中心失败，已保存到本地", ShadowToast.getTextOfLatestToast())
        val wav = wavs().single()
        assertEquals(44L + second, wav.length())
        assertEquals(0, kit.files().size())
        // The uploaded object is removed again.
        kit.waitUntil("the object to be deleted") {
            // Polls until OssManager no longer reports an object under the key built from the user
            // id, "/record" and the WAV's absolute path.
            !OssManager.getInstance().objectExists(kit.userId + "/record" + wav.absolutePath)
        }
    }

    /** Taps record with the microphone not granted; returns the system's permission request. */
    private fun recordUngranted(): Intent? {
        // Denying RECORD_AUDIO makes the record tap start the system permission request as an
        // activity for result, which is read back here; null means nothing was started.
        shadowOf(App.instance).denyPermissions(Manifest.permission.RECORD_AUDIO)
        click(R.id.qib_record)
        return shadowOf(home.requireActivity()).nextStartedActivityForResult?.intent
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeStillAsksForTheMicrophone() {
        // Under the landscape qualifier the tap must still start the platform's runtime-permission
        // request action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", recordUngranted()?.action)
    }

    @Test
    fun reasonPopupIsGoneAfterAnImmediateDenial() {
        val request = recordUngranted()!!
        // Answers the permission request at once with no data, then runs 1 s of main-looper time;
        // a missing popup counts as not showing.
        shadowOf(home.requireActivity()).receiveResult(request, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(shadowOf(App.instance).latestPopupWindow?.isShowing ?: false)
    }

    @Test
    fun modeDialogChangesTheLabels() {
        click(R.id.qtv_mode)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.rv_list)
        // A zero measure spec is UNSPECIFIED, and laying the list out in a 1000×1000 box creates
        // its item views so position 1 can be found; the sleep then waits out the click filter
        // before the tap.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        Thread.sleep(250)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // Picking an item closes the dialog and updates both the mode label and its description.
        assertFalse(dialog.isShowing)
        val view = home.requireView()
        assertEquals("会议模式", view.findViewById<TextView>(R.id.qtv_mode).text.toString())
        assertEquals("会议专属模式，捕获声音更广，识别发言人", view.findViewById<TextView>(R.id.tv_mode_des).text.toString())
    }
}
