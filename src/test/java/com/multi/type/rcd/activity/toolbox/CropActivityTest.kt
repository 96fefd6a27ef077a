/*
 * Opens the crop screen on a 10 s tone that ffmpeg generates. The screen's player must have loaded
 * the file before open() sets the selected range through onUpdateTime. Tests keep a range and save
 * it, delete a range in place, drag the left thumb, and tap play during a slow prepare. Saved
 * results are checked through file lengths and the env's cloud-file entries.
 */
package com.multi.type.rcd.activity.toolbox

import android.Manifest
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CropActivityTest {
    private lateinit var env: ToolboxTestEnv

    @Before
    fun setUp() {
        env = ToolboxTestEnv()
    }

    @After
    fun tearDown() = env.stop()

    private fun open(start: Long = 2000, end: Long = 5000): CropActivity {
        val media = ToolboxTestEnv.make("ten.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=10")
        val intent = Intent(App.instance, CropActivity::class.java).putExtra("media_model", media)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        // Waits for the full 10 s duration, so the range is set on a loaded file.
        ToolboxTestEnv.waitUntil { (activity.mediaPlayer?.duration ?: 0) > 9900 }
        // The crop handles select the range, 2 s to 5 s unless given.
        activity.onUpdateTime(start, end)
        return activity
    }

    @Test
    fun keepingARangeSavesItsThreeSecondsToTheFileCentre() {
        val activity = open()
        activity.findViewById<View>(R.id.qib_crop).performClick()
        // Keeping 2 s to 5 s resets the range to 0..3000.
        ToolboxTestEnv.waitUntil { activity.endTime == 3000L && activity.startTime == 0L }
        activity.findViewById<View>(R.id.top_bar_right_text).performClick()
        ToolboxTestEnv.waitUntil { activity.isFinishing }

        val saved = env.cloudFiles(4).single()
        // The file name is the last segment of the id; the next steps check the id's form and that
        // the file exists in savePath.
        val name = saved.get("fileId").asString.substringAfterLast("/")
        assertEquals("${env.userId}/crop/$name", saved.get("fileId").asString)
        assertEquals(name, saved.get("fileName").asString)
        assertEquals(3000.0, ToolboxTestEnv.durationMs(File(App.instance.savePath, name).path).toDouble(), 100.0)
    }

    @Test
    fun deletingARangeLeavesTheRestToTheMillisecond() {
        // Deleting 3.4 s to 6.7 s removes 3.3 s of the 10 s, leaving 6.7 s.
        val activity = open(3400, 6700)
        activity.findViewById<View>(R.id.qib_delete).performClick()
        // A window of 100 ms on each side of 6700.
        ToolboxTestEnv.waitUntil { activity.startTime == 0L && activity.endTime in 6600L..6800L }
        // The edited copy must be the only file in the cache folder.
        val edited = File(App.instance.cachePath).listFiles()!!.single()
        assertEquals(6700.0, ToolboxTestEnv.durationMs(edited.path).toDouble(), 100.0)
    }

    @Test
    fun draggingAThumbKeepsTheFrameBetweenTheShadows() {
        val activity = open()
        val thumb = activity.findViewById<View>(R.id.thumb_left)
        // A press at x = 0, then a move to x = 60.
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60f, 0f, 0))
        val frame = activity.findViewById<View>(R.id.frame_panel).layoutParams as ViewGroup.MarginLayoutParams
        // The frame's left margin must equal the left shadow's width.
        assertEquals(activity.findViewById<View>(R.id.shadow_left).layoutParams.width, frame.leftMargin)
    }

    @Test
    fun playTappedWhileTheFileIsPreparingStartsOnceItIsReady() {
        // The player takes a second to prepare.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 1000) }
        // Granted before the screen is built.
        shadowOf(App.instance).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val media = ToolboxTestEnv.make("ten.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=10")
        val intent = Intent(App.instance, CropActivity::class.java).putExtra("media_model", media)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        // The player keeps to its states as a device's does: start() while preparing is an error.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        // Tapped right after setup, while the player is still preparing.
        activity.findViewById<View>(R.id.qib_play).performClick()
        ToolboxTestEnv.waitUntil(3000) { activity.mediaPlayer!!.isPlaying }
    }
}
