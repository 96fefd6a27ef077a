package com.multi.type.rcd.activity.toolbox

import android.widget.TextView
import app.kf.crypto.SpeakerTextFormatter
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.RecognizeTextParams
import com.multi.type.rcd.entity.RecognizeTextRecordModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TextActivityTest {
    private lateinit var env: ToolboxTestEnv

    @Before
    fun setUp() {
        env = ToolboxTestEnv()
    }

    @After
    fun tearDown() = env.stop()

    @Test
    fun aNonVipFileOf40sIsCutTo30sAndItsTranscriptBecomesTheCoverText() {
        // 2 s of tone in every 4 s, for 40 s: ten stretches of sound.
        val media = ToolboxTestEnv.make("talk.mp3", "-f", "lavfi", "-i", "aevalsrc=0.5*sin(2*PI*440*t)*lt(mod(t\\,4)\\,2):s=16000:d=40")
        val intent = android.content.Intent(App.instance, TextActivity::class.java)
            .putExtra("media_model", media).putExtra("params", RecognizeTextParams())
        val activity = Robolectric.buildActivity(TextActivity::class.java, intent).setup().get()
        ToolboxTestEnv.waitUntil(60000) { activity.findViewById<TextView>(R.id.tv_content).text.isNotEmpty() }

        val record = LitePal.findAll(RecognizeTextRecordModel::class.java).single()
        val lines = record.text.trim().lines()
        // Only the first 30 s were recognised: stretches start at 0, 4, ... 28 s.
        assertEquals(8, lines.size)
        assertTrue(lines.all { it.endsWith("此处未识别语音") })
        val cloud = env.cloudFiles(3).single()
        assertEquals(record.objectKeyTxt, cloud.get("coverFileId").asString)
        val txt = File(SpeakerTextFormatter.buildStoragePath(record.objectKeyTxt, ".txt"))
        assertEquals(8, SpeakerTextFormatter.parseContent(txt.readText()).size)
    }
}
