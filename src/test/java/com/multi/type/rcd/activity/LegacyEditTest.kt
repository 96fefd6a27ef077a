/*
 * Runs the older editing screens under Robolectric on real audio that ffmpeg generates, then
 * checks what they save with ffprobe or an ffmpeg volume scan, and checks that their players and
 * timers end when the screen closes. tone() writes a clip into filesDir and wraps it as a
 * MediaModel. start() puts it into an Intent, runs the activity through setup and keeps its
 * controller so destroy() can close it later. Work runs on other threads and posts back, so tests
 * use waitUntil, which alternates main-looper idling with real sleeps, before reading
 * app.savePath, the record folder or LitePal. setUp must run first so storage, permission and the
 * shadow player's 3 s length are in place. Screen internals are read by reflection through
 * field().
 */
package com.multi.type.rcd.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import app.util.click.ClickFilter
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.model.MediaModel
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.MergeModel
import com.multi.type.rcd.entity.RecordBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/** The editing jobs of the older screens, each started directly, on audio made by ffmpeg. */
@RunWith(RobolectricTestRunner::class)
class LegacyEditTest {
    /**
     * Fetched again on every use; the cast throws ClassCastException if the test application is
     * not an App.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Only start() adds to this list. destroy() looks up its activity here with single(), so a
     * screen built directly (playPauseLeave, the transcript test) cannot be closed through
     * destroy().
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // All-files access, as the system settings page would give it.
        ShadowEnvironment.addExternalDir("storage")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // Every test file lasts 3 s; the player hears it so.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** 3 s of a tone (or of silence) made by ffmpeg, as the picker would hand it over. */
    private fun tone(name: String, frequency: Int): MediaModel {
        val file = File(app.filesDir, name)
        // A frequency of 0 or less picks the silent mono source, as in tone("mix.wav", 0); any
        // positive frequency gives a sine tone.
        val source = if (frequency > 0) "sine=frequency=$frequency:duration=3" else "anullsrc=r=44100:cl=mono:d=3"
        // -y overwrites an existing file, so a name reused by another test (speed.wav) is simply
        // regenerated.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, file.path)
        return MediaModel().apply {
            path = file.path
            this.name = name
            // Matches the 3000 ms that setUp makes the shadow player report.
            duration = 3000
            // Read after run() returns, when ffmpeg has finished writing the file.
            size = file.length()
            type = 3
        }
    }

    /**
     * Merging stderr into stdout lets one readText() drain all output before waitFor(). That
     * output is also the assertion message, so a non-zero exit prints ffmpeg's log.
     */
    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val out = process.inputStream.bufferedReader().readText()
        assertEquals(out, 0, process.waitFor())
        return out
    }

    /** Seconds of the audio file, as ffprobe reads it. */
    private fun seconds(file: File): Double =
        run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.path).trim().toDouble()

    /** Lets ffmpeg run and its results reach the main thread. */
    private fun waitUntil(cond: () -> Boolean) {
        // At most 1000 rounds, each 20 ms of looper clock plus 20 ms of real sleep. Idling runs
        // posts that reached the main thread, and sleeping gives worker threads real time. A
        // timeout fails on the final assertTrue.
        var n = 0
        while (!cond() && n++ < 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(cond())
    }

    /**
     * Only regular files count, and the !! throws if the save folder does not exist. Tests compare
     * snapshots taken before and after, so files left by earlier work do not matter.
     */
    private fun saved(): List<File> = File(app.savePath).listFiles()!!.filter { it.isFile }

    private fun <T : Activity> start(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, cls)
        // Only MediaModel, list, String and Int values are put into the Intent; values of any
        // other type are dropped. List elements must be MediaModel, or the cast throws.
        extras.forEach { (k, v) ->
            when (v) {
                is MediaModel -> intent.putExtra(k, v)
                is ArrayList<*> -> intent.putParcelableArrayListExtra(k, ArrayList(v.map { it as MediaModel }))
                is String -> intent.putExtra(k, v)
                is Int -> intent.putExtra(k, v)
            }
        }
        // setup() takes the activity through create, start and resume and makes it visible; the
        // controller is kept for destroy().
        val activity = Robolectric.buildActivity(cls, intent).setup().also { controllers += it }.get()
        // Runs work the screen posted while it was being set up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Closes the screen as the system does, through onDestroy. */
    private fun destroy(activity: Activity) {
        // Pause, stop and destroy go in lifecycle order. single() throws unless exactly one kept
        // controller holds this activity.
        controllers.single { it.get() === activity }.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A private field of the screen. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /** The progress timer has no thread left to tick: gone, shut down, or never started. */
    private fun timerStopped(timer: ScheduledThreadPoolExecutor?) = timer == null || timer.isShutdown || timer.poolSize == 0

    /**
     * A MediaPlayer reaches END only through release().
     */
    private fun released(player: MediaPlayer) = shadowOf(player).state == ShadowMediaPlayer.State.END

    /** Lets the main looper's clock run, then the timer's next ticks reach it. */
    private fun play(millis: Long) {
        // Advances the looper clock and runs tasks due in that time. The real 100 ms sleep lets a
        // timer thread tick and post, and the second idle runs those posts without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(activity: Activity, id: Int) = click(activity.window.decorView, id)

    /**
     * Searching from a given root lets tests hit a button inside one list row.
     */
    private fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Moves a seek bar as a finger would: the bar's own listener hears the end of the drag. */
    private fun drag(activity: Activity, id: Int, progress: Int) {
        val bar = activity.findViewById<SeekBar>(id)
        // Setting progress in code reports fromUser = false, so the listener's stop-tracking
        // callback is invoked directly.
        bar.progress = progress
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
    }

    /** The view showing text in the latest dialog, for a click. */
    private fun inDialog(text: String): View {
        // Depth-first search for a TextView whose text matches exactly. An EditText is a TextView,
        // so a field holding that text matches too (the rename test relies on this). The !! fails
        // when nothing matches.
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        shadowOf(Looper.getMainLooper()).idle()
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(root)!!
    }

    /** Clicks the item of a list dialog (or the button) that shows text. */
    private fun clickInDialog(text: String) {
        // The rename dialog's buttons drop a click within 200 ms (real time) of the last one.
        ClickFilter.lastClickTime = 0
        var v = inDialog(text)
        // A label inside a list row often has no listener of its own, so the click goes to the
        // nearest ancestor that has one, or to the top view if none does.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Plays a second and pauses, lets the timer tick, then leaves the screen. Gives the place the
     * player kept (to 0.1 s, as the looper's clock may move a tick on), whether its timer (field)
     * was shut down, and the player's last state.
     */
    private fun <T : Activity> playPauseLeave(cls: Class<T>, intent: Intent, play: Int, player: String, timer: String): List<Any> {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        // Taken before playing, so the very instance that played is the one checked after destroy.
        val mp = controller.get().field<MediaPlayer>(player)
        click(controller.get(), play)
        // Plays for one second of looper time; the second click at the next step pauses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        click(controller.get(), play)
        // Real time for the timer thread's ticks, which idle then runs.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        // Rounds to the nearest 100 ms with integer division: 1040 gives 1090 / 100 * 100 = 1000,
        // and 1060 gives 1100.
        val place = (mp.currentPosition + 50) / 100 * 100
        // Read before destroy, so the executor checked is the one that ran, whatever the field
        // holds afterwards.
        val executor = controller.get().field<ExecutorService>(timer)
        controller.pause().stop().destroy()
        // Callers compare this with [1000, true, END].
        return listOf(place, executor.isShutdown, shadowOf(mp).state)
    }

    // ---- jobs ---------------------------------------------------------------------------------

    @Test
    fun mergeJoinsTwoFilesIntoOne() {
        // A count taken before the run, so the test needs exactly one new file, not an empty
        // folder.
        val before = saved().size
        val merge = start(MergeActivity::class.java, "Model" to arrayListOf(tone("a.wav", 440), tone("b.wav", 660)))
        assertEquals(2, merge.findViewById<ViewGroup>(R.id.ll_music_list).childCount)
        click(merge, R.id.top_bar_right_text)
        waitUntil { merge.isFinishing }
        val joined = saved().filter { it.name.endsWith(".mp3") }
        assertEquals(before + 1, saved().size)
        // Two 3 s clips give 6 s. The newest .mp3 is taken as the result.
        assertEquals(6.0, seconds(joined.maxBy { it.lastModified() }), 0.2)
    }

    @Test
    fun mergeKeepsPartSecondsAndLetsGoOfPlayersAndTimer() {
        // A set, so the difference afterwards is exactly the files this run wrote.
        val before = saved().toSet()
        val merge = start(MergeActivity::class.java, "Model" to arrayListOf(tone("c.wav", 440), tone("d.wav", 550), tone("e.wav", 660)))
        val items = merge.field<List<MergeModel>>("mMergeList")
        // Captured before the delete, so the removed item's player can still be checked.
        val players = items.map { it.mediaPlayer!! }
        val list = merge.findViewById<ViewGroup>(R.id.ll_music_list)
        click(list.getChildAt(0), R.id.ib_item_play)
        // Deleting the third row must release its player at once, before the screen closes.
        click(list.getChildAt(2), R.id.ib_item_delete)
        assertTrue(released(players[2]))
        // 0.5 s to 3 s of each item left: 2.5 s each.
        items.forEach { it.startTime = 500 }
        click(merge, R.id.top_bar_right_text)
        waitUntil { merge.isFinishing }
        // Two items remain, each cut to 2.5 s, so 5 s in all.
        assertEquals(5.0, seconds((saved() - before).single()), 0.2)
        destroy(merge)
        // Each remaining item's player and the screen's own trial player must be released.
        assertTrue((players.take(2) + merge.field<MediaPlayer>("tryMediaPlayer")).all { released(it) })
        assertTrue(timerStopped(merge.field("timerExecutor")))
    }

    @Test
    fun speedChangeSavesTheFasterAudio() {
        val speed = start(SpeedActivity::class.java, "Model" to tone("speed.wav", 440))
        // A progress of 4 must show the label asserted next, and the saved length must halve
        // accordingly.
        drag(speed, R.id.sb_speed, 4)
        assertEquals("速度 x2.0%", speed.findViewById<TextView>(R.id.tv_speed).text.toString())
        click(speed, R.id.btnSave)
        waitUntil { speed.isFinishing }
        // 3 s at double speed gives 1.5 s.
        assertEquals(1.5, seconds(saved().maxBy { it.lastModified() }), 0.1)
    }

    @Test
    fun voiceEffectSavesTheChangedVoice() {
        val before = saved().toSet()
        val change = start(ChangeSoundActivity::class.java, "Model" to tone("voice.wav", 440))
        val effects = change.findViewById<RecyclerView>(R.id.rv_sounds)
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null.
        effects.measure(0, 0)
        effects.layout(0, 0, 1000, 1000)
        assertEquals("原声", (effects.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map {
            (it as com.multi.type.rcd.entity.TransEffectModel).name
        }.first())
        // An untouched screen has nothing to save.
        click(change, R.id.btn_save)
        // The set of saved files must be unchanged.
        assertTrue(saved().toSet() == before)
        // The echo, heard first (its preview goes when the screen does), then saved.
        effects.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // Waits until the screen's dialog field is cleared.
        waitUntil { change.alertDialog == null }
        // The snapshot is taken after the preview, so only the file written by the save counts.
        val previewed = saved().toSet()
        click(change, R.id.btn_save)
        waitUntil { change.isFinishing }
        val out = (saved() - previewed).single()
        assertTrue(out.name.endsWith(".wav"))
        // An effect keeps the 3 s length.
        assertEquals(3.0, seconds(out), 0.2)
    }

    @Test
    fun voicePlayResumesWhereItPausedAndLeavesNoTimer() {
        val change = start(ChangeSoundActivity::class.java, "Model" to tone("resume.wav", 440))
        val player = change.field<MediaPlayer>("player")
        click(change, R.id.btn_play)
        play(1000)
        click(change, R.id.btn_play)
        // 100 ms more while paused must not move the place.
        play(100)
        click(change, R.id.btn_play)
        // After resuming, the place is still 1000 ms, within 50 ms.
        assertEquals(1000.0, player.currentPosition.toDouble(), 50.0)
        destroy(change)
        assertTrue(timerStopped(change.field("executor")))
    }

    @Test
    fun mixPreviewOfACropFollowsItAndLeavesNothingRunning() {
        val mix = start(MixActivity::class.java, "Model" to tone("crop.wav", 440))
        val player = mix.field<MediaPlayer>("player")
        // The crop from 1 s to 3 s; the preview holds just that, so it starts at 1 s.
        mix.onUpdateTime(1000L, 3000L)
        click(mix, R.id.btnPlay)
        // Waits for playback to start before time is advanced.
        waitUntil { player.isPlaying }
        play(500)
        // After 500 ms the seek bar must track the player's position within 50 ms.
        assertEquals(player.currentPosition.toDouble(), mix.findViewById<SeekBar>(R.id.sb_music).progress.toDouble(), 50.0)
        destroy(mix)
        assertTrue(released(player))
        assertTrue(timerStopped(mix.field("progressExecutor")))
    }

    @Test
    fun mixAddsTheChosenSound() {
        val before = saved().toSet()
        // A silent recording, mixed with the first sound (a beep): only the beep can be heard.
        val mix = start(MixActivity::class.java, "Model" to tone("mix.wav", 0))
        click(mix, R.id.btnCrop)
        waitUntil { mix.isFinishing }
        val out = (saved() - before).single()
        assertEquals(3.0, seconds(out), 0.2)
        // volumedetect prints its statistics in the merged log; the output is discarded.
        val stats = run("ffmpeg", "-i", out.path, "-af", "volumedetect", "-f", "null", "-")
        val max = Regex("max_volume: (-?[0-9.]+) dB").find(stats)!!.groupValues[1].toDouble()
        // The recording is silent, so a peak above -30 dB can come only from the added sound. The
        // full log is the message on failure.
        assertTrue(stats, max > -30)
    }

    @Test
    fun trimAndSaveKeepsTheRecordingLocally() {
        // Empties the table so single() below sees only the record this save makes.
        LitePal.deleteAll(RecordBean::class.java)
        val source = tone("rec.wav", 440)
        val trim = start(ToRecordActivity::class.java, "path" to source.path, "type" to 2)
        assertEquals("默认模式", trim.findViewById<TextView>(R.id.tv_model).text.toString())
        // Keeps 1.5 s to 3 s of the 3 s clip.
        trim.onUpdateTime(1500L, 3000L)
        click(trim, R.id.top_bar_right_image)
        // Finds the first EditText in the name dialog, depth first.
        ShadowDialog.getLatestDialog().window!!.decorView.let { root ->
            fun edit(v: View): EditText? = if (v is EditText) v else (v as? ViewGroup)?.let { g ->
                (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) }
            }
            edit(root)!!.setText("会议一")
        }
        clickInDialog("确定")
        waitUntil { trim.isFinishing }
        val record = LitePal.findAll(RecordBean::class.java).single()
        assertEquals("会议一", record.name)
        assertEquals(2, record.type)
        assertEquals(File(app.getAppRecordPath(), "会议一.wav").path, record.filePath)
        // 3000 - 1500 ms gives 1.5 s.
        assertEquals(1.5, seconds(File(record.filePath)), 0.1)
    }

    @Test
    fun extractScreenPausesInPlaceAndLetsGoOfItsPlayer() {
        // The Intent is built here because playPauseLeave builds its own controller.
        val intent = Intent(app, AudioActivity::class.java).putExtra("Model", tone("extract.wav", 440))
        assertEquals(listOf(1000, true, ShadowMediaPlayer.State.END),
            playPauseLeave(AudioActivity::class.java, intent, R.id.qib_play, "mediaPlayer", "executor"))
    }

    @Test
    fun speedScreenPausesInPlaceAndLetsGoOfItsTimerAndPlayer() {
        val intent = Intent(app, SpeedActivity::class.java).putExtra("Model", tone("speed.wav", 440))
        assertEquals(listOf(1000, true, ShadowMediaPlayer.State.END),
            playPauseLeave(SpeedActivity::class.java, intent, R.id.btnPlay, "player", "executor"))
    }

    @Test
    fun trimScreenLetsGoOfItsTimerAndPlayer() {
        val intent = Intent(app, ToRecordActivity::class.java).putExtra("path", tone("trim.wav", 440).path)
        assertEquals(listOf(1000, true, ShadowMediaPlayer.State.END),
            playPauseLeave(ToRecordActivity::class.java, intent, R.id.qib_play, "player", "progressExecutor"))
    }

    @Test
    fun closingTheTranscriptScreenAfterPlayingReleasesThePlayer() {
        val intent = Intent(app, TextActivity::class.java).putExtra("Model", tone("talk.wav", 440))
        val controller = Robolectric.buildActivity(TextActivity::class.java, intent).setup()
        val text = controller.get()
        // The screen fills its text field on its own; playback is tried only after that.
        waitUntil { text.findViewById<EditText>(R.id.et_content).text.isNotEmpty() }
        click(text, R.id.qib_play)
        controller.pause().stop().destroy()
        // The executor field must be null after destroy.
        assertNull(text.field<Any?>("executor"))
        assertTrue(released(text.field("mediaPlayer")))
    }

    @Test
    fun recordingsListRenamesAndDeletes() {
        LitePal.deleteAll(RecordBean::class.java)
        // Each of the two entries gets a 10-byte file on disk and a saved record, so rename and
        // delete can be checked on both.
        val files = listOf("一", "二").map { name ->
            File(app.getAppRecordPath(), "$name.wav").also { it.writeBytes(ByteArray(10)) }.also {
                RecordBean().apply { this.name = name; filePath = it.path; date = "2024-01-01 10:00:00" }.save()
            }
        }
        val list = start(RecordListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.my_rv)
        // The list loads its items on its own, so the test waits until both are present.
        waitUntil { rv.adapter!!.itemCount == 2 }
        rv.measure(0, 0)
        rv.layout(0, 0, 1000, 2000)

        // Opens the menu of the first row.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_img_more).performClick()
        clickInDialog("重命名")
        (inDialog("一") as EditText).setText("三")
        clickInDialog("确定")
        assertFalse(files[0].exists())
        assertTrue(File(app.getAppRecordPath(), "三.wav").exists())
        // Both the file and the record are renamed, and the record order stays the same.
        assertEquals(listOf("三", "二"), LitePal.findAll(RecordBean::class.java).map { it.name })

        // Row 1 is the second entry, which is not renamed.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_img_more).performClick()
        clickInDialog("删除")
        clickInDialog("确定")
        // Deletion completes on its own, so the test waits until one record remains.
        waitUntil { LitePal.findAll(RecordBean::class.java).size == 1 }
        assertFalse(files[1].exists())
        assertEquals(1, rv.adapter!!.itemCount)
    }
}
