/*
 * Base activity for audio screens: it plays a local audio file with a seek bar, play and 10-second
 * skip buttons, can limit playback to a range picked in a CropView, and runs FFmpeg commands
 * behind a progress dialog. The usual order is loadMediaModel, then initAudioPlay, then
 * initAudioCrop. CropView range changes come back through onUpdateTime. PlaybackHandler polls the
 * player to move the seek bar. Seek bar progress is relative to startTime, so a player position is
 * always progress plus startTime.
 */
package com.multi.type.rcd.base

import android.Manifest
import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.multi.type.rcd.util.PermissionUtils
import app.util.FileUtils
import app.util.click.singleClick
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.hjq.permissions.XXPermissions
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.ad.AdActivity
import com.multi.type.rcd.view.AudioVisualizer
import com.multi.type.rcd.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * Subclass layouts must contain the view ids looked up here. Most calls dereference findViewById
 * directly, so a missing view throws a NullPointerException.
 */
@SuppressLint("SetTextI18n")
abstract class BaseToolboxActivity : AdActivity(), CropView.Listener {

    /**
     * Null until initAudioPlay creates a player, and null again after releasePlayer. Subclasses
     * can read it but only this class assigns it.
     */
    var mediaPlayer: MediaPlayer? = null
        private set
    /**
     * Set once initAudioPlay passes its file check and never cleared. onUpdateTime only touches
     * the player and seek bar when it is set.
     */
    private var audioInitialized = false
    /**
     * Reading this before loadMediaModel succeeds throws. The default arguments of initAudioCrop
     * and initAudioPlay read it.
     */
    lateinit var mMediaModel: MediaModel
    private lateinit var mRxFFmpegSubscriber: RxFFmpegSubscriber
    /**
     * End of the crop range in milliseconds. While cropping, the poll pauses playback once the
     * position reaches it.
     */
    var endTime = 0L
        private set
    /**
     * Offset in milliseconds for the seek bar: with startTime 5000 and progress 2000, the player
     * is sought to 7000.
     */
    var startTime = 0L
        private set
    /**
     * Set by initAudioCrop. It makes the poll stop at endTime and makes seek bar changes move the
     * CropView play line.
     */
    private var isCropping = false
    /**
     * While true, the poll does not write progress, so a drag is not overwritten.
     */
    private var seekBarTouching = false
    /**
     * -1 means no saved position. onResume seeks only when a position of zero or more was saved in
     * onPause.
     */
    private var pausedPosition = -1
    // A play tap before the player is prepared starts it once it is.
    private var prepared = false
    private var startOnPrepared = false

    // Polls the player every 50 ms while playing to keep the progress bar in sync.
    private class PlaybackHandler(
        private val activity: BaseToolboxActivity,
        looper: Looper
    ) : Handler(looper) {
        /**
         * Message 101 is the poll tick. Progress is the player position minus startTime: position
         * 12000 with startTime 5000 gives 7000.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                101 -> {
                    // Reschedule the tick without reading the position, so the user's drag stays
                    // where it is.
                    if (activity.seekBarTouching) {
                        setPlayingState()
                        return
                    }

                    val mp = activity.mediaPlayer
                    val now = mp?.currentPosition ?: 0
                    activity.findViewById<SeekBar>(R.id.sb_audio)
                        .progress = (now - activity.startTime).toInt()

                    if (mp?.isPlaying == true) {
                        if (activity.isCropping) {
                            if (now < activity.endTime) {
                                setPlayingState()
                            } else {
                                // The position reached endTime. resetPlaybackUi seeks back to
                                // startTime and stops polling.
                                mp?.pause()
                                resetPlaybackUi()
                            }
                        } else {
                            setPlayingState()
                        }
                    } else {
                        // The player stopped playing outside the handler, so the UI is reset and
                        // the player returns to startTime.
                        resetPlaybackUi()
                    }
                }
            }
        }

        /**
         * With restoreWave, the play button is marked selected. If RECORD_AUDIO is granted, the
         * visualizer is attached to the player's session. The static wave image is hidden only
         * when setAudioSessionId returns true.
         */
        fun setPlayingState(restoreWave: Boolean = false) {
            if (restoreWave) {
                activity.findViewById<QMUIAlphaImageButton>(R.id.qib_play).isSelected = true
                if (XXPermissions.isGranted(activity.mContext, Manifest.permission.RECORD_AUDIO)) {
                    if (activity.findViewById<AudioVisualizer>(R.id.audio_visualize)
                            .setAudioSessionId(activity.mediaPlayer?.audioSessionId ?: -1)
                    ) {
                        activity.findViewById<ImageView>(R.id.iv_audio_wave)
                            .visibility = View.INVISIBLE
                        activity.findViewById<AudioVisualizer>(R.id.audio_visualize).show()
                    }
                }
            }

            // Clear any queued tick before posting the next one, so repeated calls keep a single
            // 50 ms polling loop instead of stacking several.
            resetPlaybackUi(
                restoreWave = false,
                restoreProgress = false
            )
            sendEmptyMessageDelayed(101, 50)
        }

        /**
         * Called with defaults, this shows the static wave, deselects play, hides the visualizer,
         * seeks to startTime and zeroes progress. It always stops polling.
         */
        fun resetPlaybackUi(
            restoreWave: Boolean = true,
            restoreProgress: Boolean = true
        ) {
            if (restoreWave) {
                activity.findViewById<ImageView>(R.id.iv_audio_wave)
                    .visibility = View.VISIBLE
                activity.findViewById<QMUIAlphaImageButton>(R.id.qib_play).isSelected = false
                activity.findViewById<AudioVisualizer>(R.id.audio_visualize).hide()
            }
            if (restoreProgress) {
                activity.mediaPlayer?.seekTo(activity.startTime.toInt())
                activity.findViewById<SeekBar>(R.id.sb_audio).progress = 0
            }

            removeMessages(101)
        }
    }

    /**
     * Bound to the main looper so the ticks can touch views.
     */
    private val playbackHandler = PlaybackHandler(this, Looper.getMainLooper())

    open fun onAudioPrepareSuccess() {
        println("audioPrepareSuccess")
    }

    open fun onPlayStartBefore() {
        println("playerStartBefore")
    }

    fun hasMediaModel(): Boolean {
        return ::mMediaModel.isInitialized
    }

    /**
     * Reads the "media_model" extra. When it is missing, the activity finishes by default, false
     * is returned and mMediaModel stays uninitialized.
     */
    fun loadMediaModel(finishOnMissing: Boolean = true): Boolean {
        val model = getParcelableExtra<MediaModel>("media_model")
        if (model == null) {
            if (finishOnMissing) {
                finish()
            }
            return false
        }
        mMediaModel = model
        return true
    }

    fun setupTopBar(topBar: QMUITopBarLayout) {
        // The title is set only if a model was loaded. The back button is added either way.
        if (hasMediaModel()) {
            topBar.setTitle(mMediaModel.name)
        }
        topBar.addLeftBackImageButton().singleClick({
            finish()
        }, 200L)
    }

    /**
     * Resets the range to 0..maxDuration and turns on cropping. The CropView setup is posted so it
     * runs after layout, and it registers this activity to receive onUpdateTime.
     */
    fun initAudioCrop(maxDuration: Long = mMediaModel.duration) {
        isCropping = true
        startTime = 0
        findViewById<TextView>(R.id.tv_start_time).text = "00:00:00"
        endTime = maxDuration
        findViewById<TextView>(R.id.tv_selected_time).text = MediaUtils.formatTime(endTime, true)
        findViewById<TextView>(R.id.tv_end_time).text = findViewById<TextView>(R.id.tv_selected_time).text
        val cropView = findViewById<CropView>(R.id.crop_view)
        cropView.post {
            findViewById<CropView>(R.id.crop_view).refreshView()
            findViewById<CropView>(R.id.crop_view).setListener(this)
            findViewById<CropView>(R.id.crop_view).setDuration(maxDuration)
        }
    }

    /**
     * A range change pauses playback, since the current position may lie outside the new range.
     */
    override fun onUpdateTime(startTime: Long, endTime: Long) {
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
            playbackHandler.resetPlaybackUi()
        }
        this.startTime = startTime
        this.endTime = endTime
        findViewById<TextView>(R.id.tv_start_time).text = MediaUtils.formatTime(startTime, true)
        findViewById<TextView>(R.id.tv_end_time).text = MediaUtils.formatTime(endTime, true)
        // The shown length is clamped at zero: start 8000 and end 6000 show 00:00:00.
        val time = max(endTime - startTime, 0L)
        findViewById<TextView>(R.id.tv_selected_time).text = MediaUtils.formatTime(time, true)
        if (audioInitialized) {
            mediaPlayer?.seekTo(startTime.toInt())
            findViewById<TextView>(R.id.tv_count_time).text = findViewById<TextView>(R.id.tv_selected_time).text
            // The seek bar spans only the selected range, so progress 0 means startTime.
            findViewById<SeekBar>(R.id.sb_audio).max = time.toInt()
            findViewById<SeekBar>(R.id.sb_audio).progress = 0
        }
    }

    /**
     * Any previous player is released first. A missing file reports code -1, and a setup exception
     * reports -2 and releases the player. With withProgressControl false, the seek bar and buttons
     * are not bound.
     */
    fun initAudioPlay(
        path: String = mMediaModel.path,
        withProgressControl: Boolean = true
    ) {
        // 释放旧的 MediaPlayer
        releasePlayer()

        if (path.isEmpty() || !File(path).exists()) {
            showPlayerError(-1, -1, "音频文件不存在")
            return
        }

        audioInitialized = true
        mediaPlayer = MediaPlayer()
        prepared = false
        try {
            mediaPlayer?.apply {
                reset()
                setDataSource(path)
                setOnCompletionListener {
                    playbackHandler.resetPlaybackUi()
                }
                setOnPreparedListener {
                    // A second prepared callback for the same player is ignored.
                    if (prepared) return@setOnPreparedListener
                    prepared = true
                    // The seek bar and total time first show the whole file. A later onUpdateTime
                    // narrows them to the crop range.
                    findViewById<SeekBar>(R.id.sb_audio).max = it.duration
                    findViewById<SeekBar>(R.id.sb_audio).progress = 0
                    findViewById<TextView>(R.id.tv_current_time).text = "00:00:00"
                    findViewById<TextView>(R.id.tv_count_time)?.text =
                        MediaUtils.formatTime(it.duration.toLong(), true)
                    onAudioPrepareSuccess()
                    // Completes a play tap that came before preparation finished.
                    if (startOnPrepared) startPlayer()
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                setOnErrorListener { _: MediaPlayer, what: Int, extra: Int ->
                    handlePlayerError(what, extra)
                    true
                }
                isLooping = false
                prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showPlayerError(-2, -2, e.message ?: "MediaPlayer初始化失败")
            releasePlayer()
            return
        }

        if (!withProgressControl) return
        findViewById<SeekBar>(R.id.sb_audio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val time = progress.toLong()
                findViewById<TextView>(R.id.tv_current_time).text = MediaUtils.formatTime(time, true)
                // The crop view needs the absolute time, so the offset is added back.
                if (isCropping) {
                    findViewById<CropView>(R.id.crop_view).refreshPlayLine(
                        time + startTime,
                        mediaPlayer?.isPlaying ?: false
                    )
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seekBarTouching = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBarTouching = false
                // The player is sought only when the drag ends, not on each progress change.
                mediaPlayer?.seekTo(findViewById<SeekBar>(R.id.sb_audio).progress + startTime.toInt())
            }
        })

        findViewById<QMUIAlphaImageButton>(R.id.qib_left10).singleClick({
            val sbAudio = findViewById<SeekBar>(R.id.sb_audio)
            // Skipping back clamps at the range start: progress 4000 becomes 0 and the player
            // seeks to startTime.
            val progress = max(sbAudio.progress - 10 * 1000, 0)
            sbAudio.progress = progress
            mediaPlayer?.seekTo(progress + startTime.toInt())
        }, 200L)
        findViewById<QMUIAlphaImageButton>(R.id.qib_play).singleClick({
            if (mediaPlayer?.isPlaying == true) {
                pausePlayer()
                return@singleClick
            }
            // The permission is asked for on each start. Both outcomes start playback, and the
            // permission only decides whether the visualizer is attached.
            PermissionUtils.requestPermissions(
                this@BaseToolboxActivity,
                "用于监听当前播放音频的音波",
                object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        startPlayer()
                    }

                    override fun onDenied() {
                        startPlayer()
                    }
                },
                Manifest.permission.RECORD_AUDIO
            )
        }, 200L)
        findViewById<QMUIAlphaImageButton>(R.id.qib_right10).singleClick({
            val sbAudio = findViewById<SeekBar>(R.id.sb_audio)
            // Clamps at the seek bar max, which is the end of the selected range or of the whole
            // file.
            val progress = min(sbAudio.progress + 10 * 1000, sbAudio.max)
            sbAudio.progress = progress
            mediaPlayer?.seekTo(progress + startTime.toInt())
        }, 200L)
    }

    /**
     * The player is released even when stop or reset throw. The field is cleared afterwards.
     */
    private fun releasePlayer() {
        mediaPlayer?.let {
            try {
                // stop() is valid only in some player states; an IllegalStateException is logged
                // and the player is still released.
                if (it.isPlaying) it.stop()
                it.reset()
            } catch (ex: IllegalStateException) {
                ex.printStackTrace()
            } finally {
                it.release()
            }
        }
        mediaPlayer = null
    }

    /**
     * The onPlayStartBefore hook runs before the already-playing check. If the player is not
     * prepared yet, only the deferred flag is set, and the prepared listener calls this method
     * again.
     */
    private fun startPlayer() {
        onPlayStartBefore()
        if (mediaPlayer?.isPlaying == true) {
            return
        }
        startOnPrepared = !prepared
        if (startOnPrepared) return
        mediaPlayer?.start()
        playbackHandler.setPlayingState(restoreWave = true)
    }

    fun pausePlayer() {
        if (mediaPlayer?.isPlaying != true) {
            return
        }
        mediaPlayer?.pause()
        // Keeps the seek bar and player position, unlike a reset with defaults.
        playbackHandler.resetPlaybackUi(restoreProgress = false)
    }

    /**
     * Cancelling the progress dialog exits FFmpeg. finishEvent runs only on onFinish, not on
     * cancel or error. The subscriber is stored so onDestroy can dispose it, and a later call
     * replaces the stored one.
     */
    fun runFFmpegRxJava(command: Array<String>, finishEvent: () -> Unit) {
        showProgressDialog { RxFFmpegInvoke.getInstance().exit() }
        mRxFFmpegSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                println("runFFmpegRxJava-onFinish")
                dismissProgressDialogs()
                finishEvent.invoke()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("runFFmpegRxJava-onProgress: progress=$progress, progressTime=$progressTime")
            }

            override fun onCancel() {
                println("runFFmpegRxJava-onCancel")
                dismissProgressDialogs()
                showMessage("操作已取消")
            }

            override fun onError(message: String) {
                println("runFFmpegRxJava-onError: $message")
                dismissProgressDialogs()
                showToast("音频无法操作可能被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(command)
            .subscribe(mRxFFmpegSubscriber)
    }

    /**
     * Hook for MediaPlayer error callbacks. By default it only logs.
     */
    open fun handlePlayerError(what: Int, extra: Int) {
        println("playerError: what=$what, extra=$extra")
    }

    /**
     * Falls back to a generic message when msg is empty.
     */
    open fun showPlayerError(what: Int, extra: Int, msg: String) {
        println("playerError: what=$what, extra=$extra, msg=$msg")
        showToast(msg.ifEmpty { "音频播放失败" })
    }

    /**
     * Deletes the app cache folder, then frees FFmpeg, the visualizer and the player. Clearing the
     * handler last keeps a queued tick from running after the player is gone.
     */
    override fun onDestroy() {
        FileUtils.deleteFolder(App.instance.cachePath)
        if (::mRxFFmpegSubscriber.isInitialized) mRxFFmpegSubscriber.dispose()
        findViewById<AudioVisualizer>(R.id.audio_visualize)?.release()
        releasePlayer()
        playbackHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onPause() {
        // A preparation that finishes while the screen is paused must not start playback.
        startOnPrepared = false
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
            playbackHandler.resetPlaybackUi(restoreProgress = false)
        }
        // Saves the absolute position, which is progress plus startTime, for onResume.
        pausedPosition = findViewById<SeekBar>(R.id.sb_audio).progress + startTime.toInt()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (pausedPosition >= 0) {
            mediaPlayer?.seekTo(pausedPosition)
        }
    }
}
