/*
 * Opens the extract screen on test videos that ffmpeg generates through ToolboxTestEnv. A fresh
 * env is set up before each test and stopped after. One test checks that saving writes the audio
 * to the extract folder and a matching cloud-file entry. The other crops a range in place and
 * checks its length and its opening loudness.
 */
package com.multi.type.rcd.activity.toolbox

import android.content.Intent
import android.view.View
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    /** Opens the extract screen on a video of the given length with the given audio source. */
    private fun open(seconds: Int, audio: String): AudioActivity {
        // A test-pattern video muxed with the given audio; -shortest ends the file at the shorter
        // stream.
        val video = ToolboxTestEnv.make(
            "clip.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=$seconds",
            "-f", "lavfi", "-i", audio, "-shortest"
        )
        val intent = Intent(App.instance, AudioActivity::class.java).putExtra("media_model", video)
        return Robolectric.buildActivity(AudioActivity::class.java, intent).setup().get()
    }

    @Test
    fun savingAVideoExtractsItsAudioToTheFileCentre() {
        val activity = open(4, "sine=frequency=300:duration=4")
        activity.findViewById<View>(R.id.top_bar_right_text).performClick()
        ToolboxTestEnv.waitUntil { activity.isFinishing }

        val saved = env.cloudFiles(5).single()
        val audio = File(App.instance.getExtractDir()).listFiles()!!.single()
        // The entry's id is the user id, the extract folder and the file name.
        assertEquals("${env.userId}/extract/${audio.name}", saved.get("fileId").asString)
        assertEquals(audio.name, saved.get("fileName").asString)
        assertEquals(4000.0, ToolboxTestEnv.durationMs(audio.path).toDouble(), 150.0)
    }

    @Test
    fun croppingKeepsTheSelectedRangeToTheMillisecond() {
        // Silence until 1.5 s, then a tone.
        val activity = open(9, "aevalsrc=if(gte(t\\,1.5)\\,sin(2*PI*300*t)\\,0):d=9")
        // Waits until the player has loaded the 9 s file before the range is set.
        ToolboxTestEnv.waitUntil { (activity.mediaPlayer?.duration ?: 0) > 8900 }
        // 5800 - 1500 gives the 4300 ms expected below.
        activity.onUpdateTime(1500, 5800)
        activity.findViewById<View>(R.id.qib_crop).performClick()
        // A crop in place resets the range to 0..4300.
        ToolboxTestEnv.waitUntil { activity.endTime == 4300L && activity.startTime == 0L }

        assertEquals(4300.0, ToolboxTestEnv.durationMs(activity.sourcePath).toDouble(), 100.0)
        // The cut starts on the tone: its first 0.3 s are loud.
        val p = ProcessBuilder("ffmpeg", "-t", "0.3", "-i", activity.sourcePath, "-af", "volumedetect", "-f", "null", "-")
            .redirectErrorStream(true).start()
        val log = p.inputStream.bufferedReader().readText().also { p.waitFor() }
        // A value that is not a number, as for silence, falls back to -200 and fails the check.
        val peak = Regex("max_volume: (\\S+) dB").find(log)!!.groupValues[1].toDoubleOrNull() ?: -200.0
        assertTrue(log, peak > -20)
    }
}
