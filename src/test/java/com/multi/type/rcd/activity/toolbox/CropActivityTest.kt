package com.multi.type.rcd.activity.toolbox

import android.content.Intent
import android.view.View
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
        ToolboxTestEnv.waitUntil { (activity.mediaPlayer?.duration ?: 0) > 9900 }
        // The crop handles select the range, 2 s to 5 s unless given.
        activity.onUpdateTime(start, end)
        return activity
    }

    @Test
    fun keepingARangeSavesItsThreeSecondsToTheFileCentre() {
        val activity = open()
        activity.findViewById<View>(R.id.qib_crop).performClick()
        ToolboxTestEnv.waitUntil { activity.endTime == 3000L && activity.startTime == 0L }
        activity.findViewById<View>(R.id.top_bar_right_text).performClick()
        ToolboxTestEnv.waitUntil { activity.isFinishing }

        val saved = env.cloudFiles(4).single()
        val name = saved.get("fileId").asString.substringAfterLast("/")
        assertEquals("${env.userId}/crop/$name", saved.get("fileId").asString)
        assertEquals(name, saved.get("fileName").asString)
        assertEquals(3000.0, ToolboxTestEnv.durationMs(File(App.instance.savePath, name).path).toDouble(), 100.0)
    }

    @Test
    fun deletingARangeLeavesTheRestToTheMillisecond() {
        val activity = open(3400, 6700)
        activity.findViewById<View>(R.id.qib_delete).performClick()
        ToolboxTestEnv.waitUntil { activity.startTime == 0L && activity.endTime in 6600L..6800L }
        val edited = File(App.instance.cachePath).listFiles()!!.single()
        assertEquals(6700.0, ToolboxTestEnv.durationMs(edited.path).toDouble(), 100.0)
    }
}
