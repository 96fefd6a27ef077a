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
class AudioActivityTest {
    private lateinit var env: ToolboxTestEnv

    @Before
    fun setUp() {
        env = ToolboxTestEnv()
    }

    @After
    fun tearDown() = env.stop()

    @Test
    fun savingAVideoExtractsItsAudioToTheFileCentre() {
        val video = ToolboxTestEnv.make(
            "clip.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=4",
            "-f", "lavfi", "-i", "sine=frequency=300:duration=4", "-shortest"
        )
        val intent = Intent(App.instance, AudioActivity::class.java).putExtra("media_model", video)
        val activity = Robolectric.buildActivity(AudioActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.top_bar_right_text).performClick()
        ToolboxTestEnv.waitUntil { activity.isFinishing }

        val saved = env.cloudFiles(5).single()
        val audio = File(App.instance.getExtractDir()).listFiles()!!.single()
        assertEquals("${env.userId}/extract${audio.path}", saved.get("fileId").asString)
        assertEquals(4000.0, ToolboxTestEnv.durationMs(audio.path).toDouble(), 150.0)
    }
}
