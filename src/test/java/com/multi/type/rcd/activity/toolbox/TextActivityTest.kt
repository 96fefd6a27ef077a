/*
 * Runs TextActivity under Robolectric against the backend server and object storage set up by
 * ToolboxTestEnv, using media that ffmpeg makes. It checks what recognition leaves behind: the
 * LitePal records, the user's cloud file list and the stored text. Each test builds the activity
 * from an Intent that carries either "media_model" with "params" or a "file_model". It then polls
 * waitUntil until tv_content fills, because recognition finishes off the main thread. setUp makes
 * a new ToolboxTestEnv for each test and tearDown stops it, so every test registers its own user.
 */
package com.multi.type.rcd.activity.toolbox

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.login.onepass.UserSession
import com.app.base.core.util.oss.OssCallback
import com.app.base.core.util.oss.OssManager
import com.doris.media.picker.model.MediaModel
import app.kf.crypto.SpeakerTextFormatter
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.FileModel
import com.multi.type.rcd.entity.RecognizeTextParams
import com.multi.type.rcd.entity.RecognizeTextRecordModel
import com.multi.type.rcd.entity.TxtContentModel
import com.multi.type.rcd.loginAndVip.ui.VipCenterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TextActivityTest {
    /**
     * Made again in setUp for every test; it holds the server, the registered userId and the saved
     * session.
     */
    private lateinit var env: ToolboxTestEnv

    @Before
    fun setUp() {
        env = ToolboxTestEnv()
    }

    @After
    fun tearDown() = env.stop()

    /**
     * Every recognition record in LitePal; callers that use single() expect exactly one record at
     * that point.
     */
    private fun records() = LitePal.findAll(RecognizeTextRecordModel::class.java)

    /** Gives the speakers, in the order listed, these new names, with all-files access granted. */
    private fun renameSpeakers(activity: Activity, vararg names: String) {
        // All-files access, as the system settings page would give it.
        ShadowEnvironment.addExternalDir("storage")
        shadowOf(App.instance).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // The speaker dialog that this click opens is then taken as the most recent dialog.
        activity.findViewById<View>(R.id.ivSpokesmanSet).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val rows = dialog.findViewById<RecyclerView>(R.id.rvSpokesman)
        // A RecyclerView has no size under Robolectric until it is measured and laid out, and
        // without that findViewHolderForAdapterPosition returns null and the `!!` below throws;
        // 1000x1000 has to fit every row.
        rows.measure(0, 0)
        rows.layout(0, 0, 1000, 1000)
        // names[i] goes to row i, so order matters: rows 甲, 乙 renamed with "乙", "甲" swap their
        // labels.
        names.forEachIndexed { i, name ->
            rows.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<EditText>(R.id.etSpokesman).setText(name)
        }
        // Lets 250 ms of wall-clock time pass before the commit click, the same gap the other
        // tests leave for the app's click filters.
        Thread.sleep(250)
        dialog.findViewById<View>(R.id.tvCommit).performClick()
    }

    /** Stores a file at the storage stand-in under key. */
    private fun store(key: String, file: File) {
        // The latch counts down on success and on failure alike, so store returns either way
        // within 10 s; a failed upload shows only in later assertions.
        val done = CountDownLatch(1)
        OssManager.getInstance().uploadFile(key, file.path, object : OssCallback {
            override fun onSuccess() = done.countDown()
            override fun onFailure(msg: String) = done.countDown()
        })
        done.await(10, TimeUnit.SECONDS)
    }

    @Test
    fun aNonVipFileOf40sIsCutTo30sAndItsTranscriptBecomesTheCoverText() {
        // 2 s of tone in every 4 s, for 40 s: ten stretches of sound.
        val media = ToolboxTestEnv.make("talk.mp3", "-f", "lavfi", "-i", "aevalsrc=0.5*sin(2*PI*440*t)*lt(mod(t\\,4)\\,2):s=16000:d=40")
        val intent = Intent(App.instance, TextActivity::class.java)
            .putExtra("media_model", media).putExtra("params", RecognizeTextParams())
        val activity = Robolectric.buildActivity(TextActivity::class.java, intent).setup().get()
        ToolboxTestEnv.waitUntil(60000) { activity.findViewById<TextView>(R.id.tv_content).text.isNotEmpty() }

        val record = records().single()
        val lines = record.text.trim().lines()
        // Only the first 30 s were recognised: stretches start at 0, 4, ... 28 s.
        assertEquals(8, lines.size)
        assertTrue(lines.all { it.endsWith("此处未识别语音") })
        // Type 3 is the list holding this result; its single entry has the transcript key as its
        // coverFileId.
        val cloud = env.cloudFiles(3).single()
        assertEquals(record.objectKeyTxt, cloud.get("coverFileId").asString)
        // The local copy lives at the path SpeakerTextFormatter builds from the key; parsed back,
        // it holds one entry per transcript line.
        val txt = File(SpeakerTextFormatter.buildStoragePath(record.objectKeyTxt, ".txt"))
        assertEquals(8, SpeakerTextFormatter.parseContent(txt.readText()).size)

        // Past two lines the text is blurred, and the unlock button leads to the member centre.
        ToolboxTestEnv.waitUntil { activity.findViewById<View>(R.id.blur_view).isVisible }
        assertTrue(activity.findViewById<View>(R.id.tv_vip_tip).isVisible)
        activity.findViewById<View>(R.id.iv_unlock).performClick()
        // The member centre is started for a result, so it is read from
        // nextStartedActivityForResult and not from nextStartedActivity.
        assertEquals(VipCenterActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aNonVipFileWithoutExtensionInADottedFolderIsCutToA30000MsClip() {
        // ffmpeg does not create folders, so "rec.d" has to exist before it writes into it.
        File(App.instance.filesDir, "rec.d").mkdirs()
        // There is no extension to infer the format from, so "-f mp3", placed after the input,
        // sets the output format.
        val media = ToolboxTestEnv.make("rec.d/talk", "-f", "lavfi", "-i", "sine=frequency=440:duration=31", "-f", "mp3")
        val intent = Intent(App.instance, TextActivity::class.java)
            .putExtra("media_model", media).putExtra("params", RecognizeTextParams())
        val activity = Robolectric.buildActivity(TextActivity::class.java, intent).setup().get()
        ToolboxTestEnv.waitUntil(60000) { activity.findViewById<TextView>(R.id.tv_content).text.isNotEmpty() }
        // The source runs 31 s; the record's duration is exactly 30000 ms, the non-VIP cut.
        assertEquals(30000L, records().single().duration)
    }

    @Test
    fun aCloudTextWhoseKeysHaveNoFolderIsShownAndItsTwoSpeakersSwapped() {
        // Both keys have no folder part; the audio is made locally and uploaded under "talk.mp3".
        store("talk.mp3", File(ToolboxTestEnv.make("talk.mp3", "-f", "lavfi", "-i", "sine=duration=1").path))
        val lines = listOf("甲", "乙").map { TxtContentModel().apply { spokesman = it; content = "好" } }
        // The two lines are written as JSON to filesDir/talk.txt and uploaded under "talk.txt",
        // the coverFileId given below.
        store("talk.txt", File(App.instance.filesDir, "talk.txt").apply { writeText(SpeakerTextFormatter.toJson(lines)) })
        val file = FileModel().apply { fileId = "talk.mp3"; fileName = "talk"; coverFileId = "talk.txt" }
        val intent = Intent(App.instance, TextActivity::class.java).putExtra("file_model", file)
        val activity = Robolectric.buildActivity(TextActivity::class.java, intent).setup().get()
        val content = activity.findViewById<TextView>(R.id.tv_content)
        // Without diarization flags in play, each entry shows as "speaker:\ncontent\n"; the
        // default 30 s timeout applies.
        ToolboxTestEnv.waitUntil { content.text.toString() == "甲:\n好\n乙:\n好\n" }
        renameSpeakers(activity, "乙", "甲")
        ToolboxTestEnv.waitUntil { content.text.toString() == "乙:\n好\n甲:\n好\n" }
    }

    @Test
    fun aVipTranscriptIsCopiedItsSpeakerRenamedAndItIsRecognisedAgainWithoutSpeakers() {
        // VIP is set both on the server for 30 and in the locally saved user.
        env.server.grantVip(env.userId, 30)
        UserSession.instance.saveUser(UserSession.instance.user!!.apply { isVip = 1 })
        // 2 s of tone in every 4 s, for 6 s: two stretches of sound.
        val media = ToolboxTestEnv.make("talk.mp3", "-f", "lavfi", "-i", "aevalsrc=0.5*sin(2*PI*440*t)*lt(mod(t\\,4)\\,2):s=16000:d=6")
        val params = RecognizeTextParams().apply { speakerDiarization = 1; speakerNumber = 1 }
        val intent = Intent(App.instance, TextActivity::class.java).putExtra("media_model", media).putExtra("params", params)
        val activity = Robolectric.buildActivity(TextActivity::class.java, intent).setup().get()
        val content = activity.findViewById<TextView>(R.id.tv_content)
        ToolboxTestEnv.waitUntil(60000) { content.text.isNotEmpty() }
        // With diarization each entry is "speaker:\n" followed by two-space-indented text; no blur
        // for a VIP user.
        assertEquals("发言人1:\n  此处未识别语音\n".repeat(2), content.text.toString())
        assertFalse(activity.findViewById<View>(R.id.blur_view).isVisible)

        activity.findViewById<View>(R.id.ivCopy).performClick()
        val clipboard = App.instance.getSystemService(ClipboardManager::class.java)
        // The clip holds exactly the shown text, headers included.
        assertEquals(content.text.toString(), clipboard.primaryClip!!.getItemAt(0).text)

        renameSpeakers(activity, "主持人")
        ToolboxTestEnv.waitUntil { ShadowToast.getTextOfLatestToast() == "修改成功" }
        assertEquals("主持人:\n  此处未识别语音\n".repeat(2), content.text.toString())
        // The stored text at the stand-in is the renamed one.
        val key = records().single().objectKeyTxt
        val stored = File(App.instance.cacheDir, "stored.txt")
        val done = CountDownLatch(1)
        OssManager.getInstance().downloadFile(key, stored.path, object : OssCallback {
            override fun onSuccess() = done.countDown()
            override fun onFailure(msg: String) = done.countDown()
        })
        done.await(10, TimeUnit.SECONDS)
        assertEquals(listOf("主持人", "主持人"), SpeakerTextFormatter.parseContent(stored.readText()).map { it.spokesman })

        // 切换语音识别 returns new params, and the audio is recognised again with them.
        Thread.sleep(250)
        activity.findViewById<View>(R.id.top_bar_right_text).performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(RecognitionSettingsActivity::class.java.name, settings.component!!.className)
        // Hands RESULT_OK with default params, which have no diarization, back to the activity,
        // which recognises the same audio again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, Intent().putExtra("params", RecognizeTextParams()))
        // Without diarization the speaker header lines disappear, and a second record is saved
        // next to the first.
        ToolboxTestEnv.waitUntil(60000) { content.text.toString() == "  此处未识别语音\n".repeat(2) }
        assertEquals(2, records().size)
    }

    @Test
    fun aFileThatIsNotAudioEndsInTheFailureToast() {
        val notes = File(App.instance.filesDir, "notes.mp3").apply { writeText("not audio") }
        // Plain text named .mp3 and passed as type 3, so the recogniser gets a file that is not
        // audio.
        val media = MediaModel().apply { path = notes.absolutePath; name = notes.name; type = 3 }
        val intent = Intent(App.instance, TextActivity::class.java).putExtra("media_model", media).putExtra("params", RecognizeTextParams())
        Robolectric.buildActivity(TextActivity::class.java, intent).setup()
        // Only the prefix of the failure toast is matched; the rest carries the failure message.
        ToolboxTestEnv.waitUntil(60000) { ShadowToast.getTextOfLatestToast()?.startsWith("识别失败：") == true }
    }
}
