/*
 * Runs the denoise screen on audio that ffmpeg generates, with a fresh ToolboxTestEnv per test.
 * The test taps denoise, waits for the screen's tip dialog, then saves and waits for the screen to
 * finish. It checks the saved file's length and its cloud-file entry. A second test runs denoise
 * on a file with no extension inside a folder whose name has a dot.
 */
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
class DenoiseActivityTest {
    private lateinit var env: ToolboxTestEnv

    @Before
    fun setUp() {
        env = ToolboxTestEnv()
    }

    @After
    fun tearDown() = env.stop()

    @Test
    fun denoisingKeepsTheLengthAndSavesToTheFileCentre() {
        // A tone mixed with low noise by amix, 6 s long.
        val noisy = ToolboxTestEnv.make(
            "noisy.wav", "-f", "lavfi", "-i", "sine=frequency=440:duration=6",
            "-f", "lavfi", "-i", "anoisesrc=amplitude=0.05:duration=6", "-filter_complex", "amix=inputs=2"
        )
        val intent = Intent(App.instance, DenoiseActivity::class.java).putExtra("media_model", noisy)
        val activity = Robolectric.buildActivity(DenoiseActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.qib_denoise).performClick()
        // "降噪完成" tells the denoised file is ready.
        ToolboxTestEnv.waitUntil { activity.tipDialog != null }
        activity.findViewById<View>(R.id.top_bar_right_text).performClick()
        ToolboxTestEnv.waitUntil { activity.isFinishing }

        // Exactly one cloud-file entry must be recorded.
        val saved = env.cloudFiles(6).single()
        val file = File(App.instance.savePath).listFiles()!!.single()
        assertEquals("${env.userId}/denoise/${file.name}", saved.get("fileId").asString)
        // Denoising must keep the length within 50 ms.
        assertEquals(ToolboxTestEnv.durationMs(noisy.path).toDouble(), ToolboxTestEnv.durationMs(file.path).toDouble(), 50.0)
    }

    @Test
    fun aFileWithoutExtensionInADottedFolderIsDenoised() {
        File(App.instance.filesDir, "rec.d").mkdirs()
        // The name has no extension, so -f mp3 tells ffmpeg the output format.
        val media = ToolboxTestEnv.make("rec.d/talk", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-f", "mp3")
        val intent = Intent(App.instance, DenoiseActivity::class.java).putExtra("media_model", media)
        val activity = Robolectric.buildActivity(DenoiseActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.qib_denoise).performClick()
        // The test passes only if the tip dialog appears.
        ToolboxTestEnv.waitUntil { activity.tipDialog != null }
    }
}
