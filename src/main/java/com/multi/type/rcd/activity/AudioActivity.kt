/*
 * Plays one media file with MediaPlayer, lets the user pick a time range through the CropView, and
 * runs FFmpeg to write that range's audio to an MP3 under the app save path. init reads the
 * "Model" extra and calls setupPlayer, which wires the play, seek and export buttons. CropView
 * reports range changes through onUpdateTime, which keeps startTime and endTime in milliseconds.
 * While playing, a 50 ms timer posts to progressHandler, which shows the seek bar as an offset
 * from startTime. Export checks the range length, then posts extractAudio.
 */
package com.multi.type.rcd.activity

import android.annotation.SuppressLint
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.doris.media.picker.model.MediaModel
import app.ads.AdHelper
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import app.util.FileUtils
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import org.jetbrains.anko.startActivity
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The lint suppression covers the concatenated time labels set all through the class.
 */
@SuppressLint("SetTextI18n")
class AudioActivity : BaseActivity(), CropView.Listener {
    /**
     * Set in onPause only while playing and sought to in onResume, so it stays 0 until a playing
     * pause happens.
     */
    private var resumePosition = 0
    /**
     * Guards the one-time setup in the prepared listener.
     */
    private var prepared = false
    private lateinit var mediaModel: MediaModel
    /**
     * The range ends are in milliseconds; endTime takes the full duration on prepare, and both
     * change only through onUpdateTime.
     */
    private var startTime = 0
    private var endTime = 0
    /**
     * Kept so onDestroy can dispose a running FFmpeg job.
     */
    private var subscriber: RxFFmpegSubscriber? = null
    private var executor: ScheduledThreadPoolExecutor? = null
    private var timerRunning = false
    /**
     * True while the user drags the seek bar, so the handler does not overwrite the thumb
     * position.
     */
    private var isSeeking = false

    private val mediaPlayer = MediaPlayer()

    // Updates the play progress and rewinds to the crop start once the crop end is reached
    private val progressHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it may touch views even though the messages come from the
        // executor thread.
        override fun handleMessage(msg: Message) {
            if (isSeeking) {
                return
            }
            val current = mediaPlayer.currentPosition
            // Reaching endTime counts as the end of playback even when the file goes on. For
            // example, with a range of 2000..5000 ms, playback pauses at 5000 and jumps back to
            // 2000. A pause before it keeps its place.
            if (mediaPlayer.isPlaying && current < endTime) {
                findViewById<TextView>(R.id.tv_play).text =
                    "\u64ad\u653e\uff1a" + MediaUtils.formatTime(current)
                // Progress is relative to startTime: with a range of 2000..5000 and a position of
                // 3500, it shows 1500 of a max of 3000.
                findViewById<SeekBar>(R.id.sb_music).progress = current - startTime
            } else if (mediaPlayer.isPlaying || current >= endTime) {
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
                // Rewinds to the range start whether playback passed the end or was already
                // stopped at or after it.
                mediaPlayer.seekTo(startTime)
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
                findViewById<TextView>(R.id.tv_play).text =
                    "\u64ad\u653e\uff1a" + MediaUtils.formatTime(startTime)
                findViewById<SeekBar>(R.id.sb_music).progress = 0
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_audio

    private fun requestExtract() {
        // Posting defers extraction to a later pass of the main message queue instead of running
        // inside the click handler.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            extractAudio()
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        // The key matches the one used by start in the companion object.
        val model = intent.getParcelableExtra<MediaModel?>("Model")
        if (model == null) {
            finish()
            return
        }
        mediaModel = model
        // Media type 2 selects the first title; any other type selects the second.
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(if (mediaModel.type == 2) "\u89c6\u9891\u63d0\u53d6\u97f3\u9891" else "\u88c1\u526a")
        setupPlayer()

        val content = findViewById<View>(android.R.id.content)
        val view = (content as? ViewGroup)?.getChildAt(0)
        // Swipe-back is turned off only when the root's first child is a SwipeBackLayout.
        if (view is SwipeBackLayout) {
            view.setEnableSwipeBack(false)
        }
        // Posted so refreshView runs after the crop view has been attached and laid out.
        findViewById<CropView>(R.id.crop_view).post {
            findViewById<CropView>(R.id.crop_view).refreshView()
        }
        AdHelper.getInstance().withActivity(this).showBannerBottom(findViewById<FrameLayout>(R.id.fl_container))
    }

    private fun setupPlayer() {
        // Resetting clears any earlier source before setDataSource; prepare runs synchronously.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer?) {
                if (!prepared) {
                    val durationText = MediaUtils.formatTime(mediaPlayer.duration)
                    findViewById<TextView>(R.id.tv_crop).text = durationText
                    findViewById<TextView>(R.id.tv_time1).text = "00:00:00"
                    findViewById<TextView>(R.id.tv_time2).text = durationText
                    findViewById<SeekBar>(R.id.sb_music).max = mediaPlayer.duration
                    findViewById<SeekBar>(R.id.sb_music).progress = 0
                    findViewById<TextView>(R.id.tv_crop_end).text =
                        MediaUtils.formatTime(mediaPlayer.duration)
                    // The listener is registered right after the duration is set, so onUpdateTime
                    // callbacks arrive only once the crop view knows the length.
                    findViewById<CropView>(R.id.crop_view).setDuration(mediaPlayer.duration.toLong())
                    findViewById<CropView>(R.id.crop_view).setListener(this@AudioActivity)
                    // The default range is the whole file, from 0 to the duration.
                    endTime = mediaPlayer.duration
                    prepared = true
                }
            }
        })
        // Completion only resets the icon; on the next tick the handler sees playback stopped at
        // or after endTime and rewinds.
        mediaPlayer.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
        }
        findViewById<TextView>(R.id.tv_title).text = mediaModel.name
        findViewById<QMUIAlphaImageButton>(R.id.qib_play).setOnClickListener {
            if (mediaPlayer.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                // This has no effect while the timer is already running.
                startProgressTimer()
            }
        }
        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label shows the offset within the range, not the absolute position.
                findViewById<TextView>(R.id.tv_time1).text =
                    MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeeking = false
                // Turns the offset back into an absolute position, for example startTime 2000 plus
                // progress 700 seeks to 2700.
                mediaPlayer.seekTo(startTime + findViewById<SeekBar>(R.id.sb_music).progress)
            }
        })
        findViewById<QMUIAlphaImageButton>(R.id.qib_export).setOnClickListener {
            // Ranges shorter than one second are refused.
            if (endTime - startTime < 1000) {
                showWarningTip("\u88c1\u526a\u65f6\u957f\u6700\u77ed1\u79d2\u949f")
            } else {
                requestExtract()
            }
        }
    }

    override fun onDestroy() {
        // Disposing stops the timer without creating a new executor. Clearing queued messages
        // keeps the handler away from the player, which is then released last.
        super.onDestroy()
        stopProgressTimer(true)
        progressHandler.removeCallbacksAndMessages(null)
        subscriber?.dispose()
        mediaPlayer.release()
    }

    override fun onPause() {
        if (mediaPlayer.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_play).setImageResource(R.mipmap.ic_play)
            resumePosition = mediaPlayer.currentPosition
            mediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Seeks even when nothing was saved, which is then position 0.
        mediaPlayer.seekTo(resumePosition)
    }

    private fun extractAudio() {
        showMessage("\u63d0\u53d6\u4e2d")
        // The output name comes from a timestamp, under the directory held by
        // App.instance.savePath.
        val toPath =
            App.instance.savePath + "/" + FileUtils.generateTimeStampName() + ".mp3"
        val cmd = RxFFmpegCommandList()
        cmd.append("-i")
        cmd.append(mediaModel.path)
        // -ss sets the range start and -t sets its length; a range of 2000..5000 gives 2000 and
        // 3000 ms. Both pass through formatCmdTime with the flag set to true.
        cmd.append("-ss")
        cmd.append(MediaUtils.formatCmdTime(startTime.toLong(), true))
        cmd.append("-t")
        cmd.append(MediaUtils.formatCmdTime((endTime - startTime).toLong(), true))
        // -vn drops any video stream, so video input also produces an audio-only MP3.
        cmd.append("-vn")
        cmd.append("-acodec")
        cmd.append("mp3")
        cmd.append(toPath)
        subscriber = object: RxFFmpegSubscriber() {
            // On success the file goes to MediaUtils.scanFile, a toast is shown and the activity
            // closes.
            override fun onFinish() {
                dismissAlertDialog()
                MediaUtils.scanFile(mContext, toPath)
                Toast.makeText(this@AudioActivity, "\u5df2\u4fdd\u5b58", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Audio-progress: $progress")
            }

            override fun onCancel() {
                println("Audio-onCancel")
            }

            // On failure the dialog is closed and a warning is shown, but the activity stays open.
            override fun onError(message: String) {
                dismissAlertDialog()
                showWarningTip("\u97f3\u9891\u6709\u8bef\u6216\u5df2\u88ab\u5904\u7406\u8fc7\uff01")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(cmd.build())
            .subscribe(subscriber!!)
    }

    // Called by the crop view when the selected range changes
    override fun onUpdateTime(startTime: Long, endTime: Long) {
        // Seeks only when the start changed, so moving just the end handle leaves playback where
        // it is.
        if (this.startTime != startTime.toInt()) {
            this.startTime = startTime.toInt()
            mediaPlayer.seekTo(this.startTime)
        }
        if (this.endTime != endTime.toInt()) {
            this.endTime = endTime.toInt()
        }
        findViewById<TextView>(R.id.tv_time2).text =
            MediaUtils.formatTime(this.endTime - this.startTime)
        findViewById<TextView>(R.id.tv_crop).text = findViewById<TextView>(R.id.tv_time2).text.toString()
        findViewById<TextView>(R.id.tv_crop_start).text =
            MediaUtils.formatTime(this.startTime)
        findViewById<TextView>(R.id.tv_crop_end).text =
            MediaUtils.formatTime(this.endTime)
        // The seek bar spans only the range, for example 2000..5000 gives a max of 3000.
        findViewById<SeekBar>(R.id.sb_music).max = this.endTime - this.startTime
    }

    private fun startProgressTimer() {
        if (!timerRunning) {
            timerRunning = true
            stopProgressTimer(false)
            // stopProgressTimer clears the flag while it creates a fresh executor
            timerRunning = true
            // Ticks start immediately and repeat every 50 ms; the pool thread only posts a message
            // and never touches views.
            executor!!.scheduleAtFixedRate({
                progressHandler.sendEmptyMessage(0)
            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    // Shuts the timer down; a new executor is prepared unless the activity is being disposed
    private fun stopProgressTimer(dispose: Boolean) {
        // Does nothing when the flag is clear, so the finally block creates an executor only after
        // a running state.
        if (timerRunning) {
            timerRunning = false
            try {
                executor?.let { executor ->
                    executor.shutdown()
                    this.executor = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!dispose) {
                    // A two-thread scheduled pool is prepared for the next start call.
                    executor = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    companion object {
        fun start(context: Context?, model: MediaModel) {
            // Nothing happens when the context is null.
            context?.startActivity<AudioActivity>("Model" to model)
        }
    }
}
