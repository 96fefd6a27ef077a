/*
 * Lets the user preview an audio file, choose a crop range, a speed and a pitch, and save the
 * result through FFmpeg. A MediaPlayer plays the file while a 50 ms scheduled tick posts to
 * ProgressHandler, which maps the playback position into the crop range startPos..endPos shown on
 * sb_music. CropView reports range changes through onUpdateTime. Saving runs changeTone when pitch
 * is nonzero, which crops, shifts pitch and hands its file to changeSpeed unless speedIndex is 0;
 * with pitch 0, changeSpeed works on the whole source file. The current FFmpeg subscriber is kept
 * so onDestroy can dispose it.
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

@SuppressLint("SetTextI18n")
class SpeedActivity : BaseActivity(), CropView.Listener {

    companion object {
        /**
         * Does nothing for a null context; the model travels as the "Model" extra that init reads
         * back, and init finishes the activity if it is absent.
         */
        fun start(context: Context?, model: MediaModel) {
            context?.let {
                it.startActivity<SpeedActivity>("Model" to model)
            }
        }
    }

    private lateinit var mMediaModel: MediaModel

    /**
     * Set once the prepared listener has filled in the views, so that setup runs at most once.
     */
    private var prepared = false
    /**
     * startPos and endPos are the crop range in milliseconds, set by onUpdateTime; endPos starts
     * at 0 and becomes the full duration when the player is prepared.
     */
    private var startPos = 0
    private var endPos = 0
    /**
     * Written by onPause only while playing and sought to in every onResume, so a resume before
     * any recorded pause seeks to 0.
     */
    private var resumePosition = 0
    private var executor: ScheduledThreadPoolExecutor? = null
    /**
     * True while the progress tick is scheduled; startProgressUpdates and stopProgressUpdates both
     * key on it.
     */
    private var running = false
    private val player = MediaPlayer()
    /**
     * True while the user drags sb_music, so ticks don't overwrite the dragged progress.
     */
    private var seeking = false
    private val progressHandler = ProgressHandler()
    private var subscriber: RxFFmpegSubscriber? = null

    private inner class ProgressHandler : Handler(Looper.getMainLooper()) {

        /**
         * Runs on the main thread for each tick. sb_music progress counts from the crop start: at
         * position 7000 with startPos 5000 the bar shows 2000. While paused before endPos, a tick
         * changes nothing.
         */
        override fun handleMessage(msg: Message) {
            if (seeking) {
                return
            }
            val position = player.currentPosition
            if (player.isPlaying && position < endPos) {
                findViewById<SeekBar>(R.id.sb_music).progress = position - startPos
            } else if (player.isPlaying || position >= endPos) {
                if (player.isPlaying) {
                    player.pause()
                }
                // Reaching endPos rewinds to the crop start and resets the button and the bar; a
                // pause keeps its place.
                player.seekTo(startPos)
                findViewById<QMUIAlphaImageButton>(R.id.btnPlay).setImageResource(R.mipmap.ic_play)
                findViewById<SeekBar>(R.id.sb_music).progress = 0
            }
        }
    }

    private fun startProgressUpdates() {
        // Only the first call schedules anything; later play presses find running true and reuse
        // the tick, which keeps firing while paused.
        if (!running) {
            running = true
            // Called with running already true so its body runs; it leaves a new executor in
            // place, which the executor!! below needs because executor starts as null.
            stopProgressUpdates(false)
            // The stop call cleared the flag; set again, the final stop shuts this executor down.
            running = true
            executor!!.scheduleAtFixedRate(
                object : Runnable {
                    override fun run() {
                        progressHandler.sendEmptyMessage(0)
                    }
                },
                0,
                50,
                TimeUnit.MILLISECONDS
            )
        }
    }

    // Shuts the scheduler down; unless called for the final stop, a fresh executor is prepared.
    private fun stopProgressUpdates(finalStop: Boolean) {
        // Skips all work when no tick was ever started, as in an onDestroy before any playback.
        if (running) {
            running = false
            try {
                executor?.let {
                    it.shutdown()
                    executor = null
                }
                if (finalStop) {
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (finalStop) {
                    return
                }
            } catch (th: Throwable) {
                // On an Error the replacement executor is still created before rethrowing, so
                // executor is not left null for a later start.
                if (!finalStop) {
                    executor =
                        ScheduledThreadPoolExecutor(2)
                }
                throw th
            }
            executor =
                ScheduledThreadPoolExecutor(2)
        }
    }

    /**
     * Indexed by sb_speed progress 0..4. Index 0 marks no speed change, so changeTone writes its
     * output straight to savePath. The value goes into the atempo filter as text, so index 4 gives
     * atempo=2.0.
     */
    private val speedOptions = arrayListOf<Any>(0, 0.5f, 0.75f, 1.5f, 2f)
    private var speedIndex = 0


    private fun changeSpeed(tonedPath: String?) {
        showMessage("变速中")
        // Always the final file, written to savePath under a timestamp name.
        val outputPath = "${App.instance.savePath}/${FileUtils.generateTimeStampName()}.mp3"
        val command = RxFFmpegCommandList()
        command.append("-i")
        // A null or empty tonedPath means the untouched source file is used. In that case deleteFile
        // receives that null or empty value, not the source path.
        if (tonedPath.isNullOrEmpty()) {
            command.append(mMediaModel.path)
        } else {
            command.append(tonedPath)
        }
        command.append("-filter_complex")
        command.append("atempo=${speedOptions[speedIndex]}")
        command.append(outputPath)
        // Kept in a field so onDestroy can dispose a job that is still running.
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                dismissAlertDialog()
                // Removes the intermediate file from changeTone once the sped-up copy exists.
                FileUtils.deleteFile(tonedPath)
                MediaUtils.scanFile(mContext, outputPath)
                Toast.makeText(this@SpeedActivity, "已保存", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Speed-progress: $progress")
            }

            override fun onCancel() {
                println("Speed-onCancel")
            }

            override fun onError(message: String?) {
                dismissAlertDialog()
                showWarningTip("音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(command.build()).subscribe(subscriber!!)
    }

    /**
     * Semitone offset read from sb_vol; pitchSteps 20 with minPitch -10 give a range of -10 to
     * +10, with 0 at the middle of the bar.
     */
    private var pitch = 0
    private val pitchSteps = 20
    private val minPitch = -10

    private fun changeTone() {
        showMessage("变调中")
        // With no speed step to follow, this output is the final saved file; otherwise it is an
        // intermediate in cachePath that changeSpeed deletes when it finishes.
        val tmpDir = if (speedIndex == 0) App.instance.savePath else App.instance.cachePath
        val outputPath = "$tmpDir/${FileUtils.generateTimeStampName()}.mp3"
        val command = RxFFmpegCommandList().also {
            it.append("-i")
            it.append(mMediaModel.path)
            it.append("-ss")
            // -ss and -t cut out the crop range: startPos 2000 and endPos 9000 give a 7000 ms clip
            // that starts at 2 s.
            it.append(MediaUtils.formatCmdTime(startPos.toLong(), true))
            it.append("-t")
            it.append(MediaUtils.formatCmdTime((endPos - startPos).toLong(), true))
            it.append("-filter_complex")
            // Shift the pitch by the chosen semitones while keeping the tempo
            it.append("asetrate=48000*2^($pitch/12),atempo=1/2^($pitch/12)")
            it.append(outputPath)
        }
        subscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                dismissAlertDialog()
                // Either saves now or chains into changeSpeed, which opens its own message and
                // finishes the activity when it is done.
                if (speedIndex == 0) {
                    MediaUtils.scanFile(mContext, outputPath)
                    Toast.makeText(this@SpeedActivity, "已保存", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    changeSpeed(outputPath)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Speed-Change-Tone-progress: $progress")
            }

            override fun onCancel() {
                println("Speed-Change-Tone-onCancel")
            }

            override fun onError(message: String?) {
                dismissAlertDialog()
                showWarningTip("音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance().runCommandRxJava(command.build()).subscribe(subscriber!!)
    }

    private fun preparePlayer() {
        // reset lets the same player take the data source again; prepare is synchronous, so the
        // file is ready to play when it returns.
        player.reset()
        player.setDataSource(mMediaModel.path)
        player.isLooping = false
        player.prepare()

        player.setOnPreparedListener {
            // The first run makes the whole file the initial crop, so endPos becomes the duration
            // and sb_music spans it.
            if (!prepared) {
                val duration = MediaUtils.formatTime(player.duration)
                findViewById<TextView>(R.id.tv_crop).text = duration
                findViewById<TextView>(R.id.tv_play).text = "播放：00:00:00"
                findViewById<TextView>(R.id.tv_time1).text = "00:00:00"

                findViewById<TextView>(R.id.tv_time2).text = duration
                findViewById<SeekBar>(R.id.sb_music).max = player.duration
                findViewById<SeekBar>(R.id.sb_music).progress = 0

                findViewById<TextView>(R.id.tv_crop_end).text = MediaUtils.formatTime(player.duration)

                findViewById<CropView>(R.id.cropView).setDuration(player.duration.toLong())
                findViewById<CropView>(R.id.cropView).setListener(this)

                endPos = player.duration
                prepared = true
            }
        }

        player.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.btnPlay).setImageResource(R.mipmap.ic_play)
        }

        findViewById<TextView>(R.id.tv_title).text = mMediaModel.name

        // Starting playback also starts the progress tick; pausing leaves the tick running.
        findViewById<QMUIAlphaImageButton>(R.id.btnPlay).setOnClickListener {
            if (player.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.btnPlay).setImageResource(R.mipmap.ic_play)
                player.pause()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.btnPlay).setImageResource(R.mipmap.ic_pause)
                player.start()
                startProgressUpdates()
            }
        }

        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            // tv_time1 shows time inside the crop, because progress counts from startPos.
            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                findViewById<TextView>(R.id.tv_time1).text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                seeking = true
            }

            // Turns the bar value back into an absolute position: startPos 5000 and progress 2000
            // seek to 7000.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                seeking = false
                player.seekTo(startPos + findViewById<SeekBar>(R.id.sb_music).progress)
            }
        })

        findViewById<QMUIAlphaImageButton>(R.id.btnSave).setOnClickListener {
            // Crops shorter than 1000 ms are refused before any FFmpeg work starts.
            if (endPos - startPos < 1000) {
                showWarningTip("裁剪时长最短1秒钟")
            } else {
                applyCrop()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_speed
    }

    private fun applyCrop() {
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            // A nonzero pitch goes through changeTone, the only command here with -ss and -t; with
            // pitch 0, changeSpeed gets null and reads the source file as a whole.
            if (pitch != 0) {
                changeTone()
            } else {
                changeSpeed(null)
            }
        }
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("变速")
            addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image)
                .setOnClickListener { finish() }
        }

        (((findViewById<View>(android.R.id.content)) as? ViewGroup)?.getChildAt(0) as? SwipeBackLayout)?.setEnableSwipeBack(
            false
        )

        // Without the model the activity finishes and returns before the player or any listener is
        // set up.
        mMediaModel = intent.getParcelableExtra("Model") ?: run {
            finish()
            return
        }
        preparePlayer()

        findViewById<CropView>(R.id.cropView).post {
            findViewById<CropView>(R.id.cropView).refreshView()
        }

        AdHelper.getInstance().withActivity(this).showBannerBottom(findViewById(R.id.container))

        // One step per speedOptions entry, so any progress value is a valid index.
        findViewById<SeekBar>(R.id.sb_speed).max = speedOptions.size - 1
        findViewById<SeekBar>(R.id.sb_speed).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                speedIndex = findViewById<SeekBar>(R.id.sb_speed).progress
                // At index 3 the label reads x1.5%.
                findViewById<TextView>(R.id.tv_speed).text = "速度 x${speedOptions[speedIndex]}%"
            }
        })

        findViewById<SeekBar>(R.id.sb_vol).max = pitchSteps
        // Starting at the middle, 10 plus minPitch -10 matches the initial pitch of 0.
        findViewById<SeekBar>(R.id.sb_vol).progress = pitchSteps / 2

        findViewById<SeekBar>(R.id.sb_vol).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                // Also reads speedIndex again from sb_speed, so both fields match their bars after
                // this drag.
                speedIndex = findViewById<SeekBar>(R.id.sb_speed).progress
                // For example, progress 13 plus minPitch -10 gives +3 semitones.
                pitch = findViewById<SeekBar>(R.id.sb_vol).progress + minPitch
                findViewById<TextView>(R.id.tv_vol).text = "音调 ${pitch}"
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // New ticks are stopped before queued messages are cleared, and both happen before the
        // FFmpeg job is disposed and the player released.
        stopProgressUpdates(true)
        progressHandler.removeCallbacksAndMessages(null)
        subscriber?.dispose()
        player.release()
    }

    override fun onPause() {
        if (player.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.btnPlay).setImageResource(R.mipmap.ic_play)
            // Only a playing player updates resumePosition; pausing while stopped keeps the older
            // value.
            resumePosition = player.currentPosition
            player.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player.seekTo(resumePosition)
    }

    /**
     * CropView reports milliseconds as Long, narrowed to Int for MediaPlayer. Only a moved start
     * seeks the player, so dragging just the end leaves playback where it is.
     */
    override fun onUpdateTime(startTime: Long, endTime: Long) {
        val newStart = startTime.toInt()
        val newEnd = endTime.toInt()
        if (startPos != newStart) {
            startPos = newStart
            player.seekTo(newStart)
        }
        if (endPos != newEnd) {
            endPos = newEnd
        }

        findViewById<TextView>(R.id.tv_time2).text = MediaUtils.formatTime(endPos - startPos)
        findViewById<TextView>(R.id.tv_crop).text = findViewById<TextView>(R.id.tv_time2).text.toString()

        findViewById<TextView>(R.id.tv_crop_start).text = MediaUtils.formatTime(startPos)
        findViewById<TextView>(R.id.tv_crop_end).text = MediaUtils.formatTime(endPos)

        // The bar spans just the crop: start 2000 and end 9000 give a max of 7000, matching the
        // relative progress that ProgressHandler writes.
        findViewById<SeekBar>(R.id.sb_music).max = endPos - startPos
    }
}
