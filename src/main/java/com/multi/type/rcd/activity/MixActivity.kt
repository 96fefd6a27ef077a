/*
 * Lets the user pick a time range of an audio file, preview it mixed with a chosen sound effect,
 * and save the mix as an mp3. A MediaPlayer plays the source until a preview exists. CropView
 * reports the range through onUpdateTime, and a 50 ms timer drives progressHandler, which keeps
 * the seek bar and labels in step and stops playback at the crop end. Play and save both run
 * startMix and then extractSound, which either crops the source with ffmpeg (CropSubscriber) or
 * passes it whole to mixAudio. MixSubscriber then plays the result or saves it, depending on
 * previewOnly. All crop positions are milliseconds in the source file.
 */
package com.multi.type.rcd.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import app.ads.AdHelper
import app.main.common.base.adapter.SelectableAdapter
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.entity.SoundsModel
import com.multi.type.rcd.util.EditUtils
import app.util.FileUtils
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.util.PermissionUtils
import com.multi.type.rcd.view.CropView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import kotlinx.android.synthetic.main.activity_mix.*
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Mixes the cropped part of an audio file with a chosen sound effect.
 */
@SuppressLint("SetTextI18n")
class MixActivity : BaseActivity(), CropView.Listener {
    /**
     * Crop range in source milliseconds. cropEnd becomes the source duration once the player is
     * first prepared, and onUpdateTime replaces both values as the crop view moves.
     */
    private var cropStart = 0
    private var cropEnd = 0
    /**
     * Source position where the file the player holds begins: 0 for the source, cropStart for a
     * preview mixed from the crop.
     */
    private var clipStart = 0
    /**
     * Read by MixSubscriber when a mix finishes: true (set by the play button) plays the result,
     * false (set by doSave) saves it and closes the screen.
     */
    private var previewOnly = false
    private lateinit var soundAdapter: SelectableAdapter<SoundsModel, BaseViewHolder>
    /**
     * The running ffmpeg job's subscriber, kept so onDestroy can dispose it.
     */
    private var ffmpegSubscriber: RxFFmpegSubscriber? = null
    private lateinit var mediaModel: MediaModel
    private var prepared = false
    private var progressExecutor: ScheduledThreadPoolExecutor? = null
    /**
     * Stays true from the first startTimer until onDestroy, so later previews reuse the running
     * timer instead of starting another.
     */
    private var timerRunning = false
    /**
     * True while the user drags the seek bar, so timer ticks do not move the thumb under the
     * finger.
     */
    private var seeking = false
    private var outputPath = ""
    private val player = MediaPlayer()
    /**
     * Runs on the main thread for every timer tick and maps the player's position into the source
     * by adding clipStart. For example, with a preview mixed from 2000–5000 ms, clipStart is 2000,
     * so player position 800 gives 2800 on the play label and seek bar progress 800.
     */
    private val progressHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (seeking) {//人为拖拽中
                return
            }
            val currentPosition = player.currentPosition + clipStart
            // Any tick where the player is not playing, including after a pause or completion,
            // rewinds to the crop start. With a 4000 ms sound mixed into a 3000 ms crop, amix
            // keeps the longer input, yet playback stops once the player reaches 3000, where the
            // source position is 5000.
            if (player.isPlaying && currentPosition < cropEnd) {
                tv_play.text = "播放：" + MediaUtils.formatTime(currentPosition)
                sb_music.progress = currentPosition - cropStart
            } else {
                if (player.isPlaying) {
                    player.pause()
                }
                // Turns the crop start into player time, which is 0 when a preview mixed from the
                // crop is loaded.
                player.seekTo(cropStart - clipStart)
                btnPlay.setImageResource(R.mipmap.ic_play)
                tv_play.text = "播放：" + MediaUtils.formatTime(cropStart)
                sb_music.progress = 0
            }
        }
    }

    /**
     * Loads the source synchronously and wires the play button, seek bar and crop button. It is
     * called once from init after mediaModel is set.
     */
    private fun setupPlayer() {
        player.reset()
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        player.prepare()
        // The prepared flag limits this setup to the first call, so the crop view gets its
        // duration and cropEnd its default only once.
        player.setOnPreparedListener {
            if (!prepared) {
                val durationText = MediaUtils.formatTime(player.duration)
                tv_crop.text = durationText
                tv_time1.text = "00:00:00"
                tv_time2.text = durationText
                sb_music.max = player.duration
                sb_music.progress = 0
                tv_crop_end.text = MediaUtils.formatTime(player.duration)
                cropView.setDuration(player.duration.toLong())
                cropView.setListener(this)
                cropEnd = player.duration
                prepared = true
            }
        }
        player.setOnCompletionListener {
            btnPlay.setImageResource(R.mipmap.ic_play)
        }
        tv_title.text = mediaModel.name
        // Pressing play while paused does not resume playback. It remixes the current crop and
        // sound and plays the fresh file from its start.
        btnPlay.setOnClickListener {
            if (player.isPlaying) {
                btnPlay.setImageResource(R.mipmap.ic_play)
                player.pause()
            } else {
                previewOnly = true
                PermissionUtils.requestPermissions(this, "用于读取和保存音频文件", object : PermissionUtils.PermissionCallback {
                    override fun onGranted() {
                        startMix()
                    }
                }, "android.permission.MANAGE_EXTERNAL_STORAGE")
            }
        }
        sb_music.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The label shows time relative to the crop start, since progress is crop-relative.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                tv_time1.text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // Converts the crop-relative progress back to a position in what the player holds.
                player.seekTo(sb_music.progress + cropStart - clipStart)
            }
        })
        btnCrop.setOnClickListener {
            // A crop of exactly 1000 ms passes here. startMix needs more than 1000 ms, so it then
            // shows the same hint.
            if (cropEnd - cropStart < 1000) {
                showWarningTip("裁剪时长最短1秒钟")
            } else {
                doSave()
            }
        }
    }

    /**
     * Mixes two inputs into one mp3 in the save folder. duration=longest keeps going until the
     * longer input ends, so the output is at least as long as either input.
     */
    private fun mixAudio(input1: String, input2: String) {
        val app = App.instance
        val output: String = app.savePath + "/" + FileUtils.generateTimeStampName() + ".mp3"
        val cmd = RxFFmpegCommandList()
        cmd.append("-i").append(input1)
        cmd.append("-i").append(input2)
        // Output goes to the save folder with a fresh name, so repeated mixes never overwrite each
        // other.
        cmd.append("-filter_complex").append("amix=inputs=2:duration=" + "longest")
        // Forces mp3 output whatever the input formats are.
        cmd.append("-f").append("mp3")
        cmd.append(output)
        ffmpegSubscriber = MixSubscriber(output)
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmd.build()).subscribe(ffmpegSubscriber!!)
    }

    /**
     * Entry point for both preview and save. The crop must be strictly longer than 1000 ms before
     * permission is asked and extraction starts.
     */
    private fun startMix() {
        if ((cropEnd - cropStart) > 1000) {
            PermissionUtils.requestPermissions(this, "用于读取和保存音频文件", object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    extractSound()
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        } else {
            showWarningTip("裁剪时长最短1秒钟")
        }
    }

    private fun startTimer() {
        if (!timerRunning) {
            // Set before stopTimer so that call actually runs and creates the executor. On the
            // first call progressExecutor is still null, and the schedule below would otherwise
            // throw.
            timerRunning = true
            stopTimer(false)
            // The stop clears timerRunning; set again, a later stop (on destroy) shuts this down.
            timerRunning = true
            // Posts a tick every 50 ms with no initial delay, and the handler does the work on the
            // main thread.
            progressExecutor!!.scheduleAtFixedRate({ progressHandler.sendEmptyMessage(0) }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Shuts the executor down if the timer is running. With finish false a fresh two-thread
     * executor takes its place for startTimer; with finish true (onDestroy) none is left.
     */
    private fun stopTimer(finish: Boolean) {
        if (timerRunning) {
            timerRunning = false
            try {
                if (progressExecutor != null) {
                    progressExecutor!!.shutdown()
                    progressExecutor = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!finish) {
                    progressExecutor = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    /**
     * Replaces what the player holds with a finished preview and starts it at once, and the timer
     * ticks then track it against the crop range.
     */
    private fun playFile(path: String) {
        btnPlay.setImageResource(R.mipmap.ic_pause)
        startTimer()
        // A preview starts at the crop start it was mixed from (0 when nothing was cropped).
        clipStart = cropStart
        player.reset()
        player.setDataSource(path)
        player.isLooping = false
        player.prepare()
        player.start()
    }

    /**
     * Copies the chosen sound on a worker thread, then continues on the main thread. If the crop
     * spans the full stored duration, the whole source is mixed directly; otherwise the source is
     * cropped first and CropSubscriber starts the mix.
     */
    private fun extractSound() {
        showMessage("提取中")
        thread {
            // Reads the adapter's current selection, so the sound mixed is the one picked when
            // play or save was pressed.
            val model: SoundsModel = soundAdapter.getItem(soundAdapter.selectedPosition)
            val app = App.instance
            // The copy lands in the cache folder named after the sound, so the same sound always
            // reuses one file.
            val temp: String = app.cachePath + "/" + model.name + ".mp3"
            FileUtils.copyFile(model.path, temp)
            runOnUiThread {
                val duration = cropEnd - cropStart
                // Compares the MediaModel's stored duration with the crop length. When they
                // differ, even by a millisecond, the crop step runs.
                if (mediaModel.duration == duration.toLong()) {
                    mixAudio(mediaModel.path, temp)
                } else {
                    val output: String = App.instance.cachePath + "/" + FileUtils.generateTimeStampName() + ".mp3"
                    val cmd = RxFFmpegCommandList()
                    cmd.append("-i").append(mediaModel.path)
                    // Start and length go to the millisecond: cropStart 2500 gives "00:00:02.500".
                    cmd.append("-ss").append(MediaUtils.formatCmdTime(cropStart.toLong(), true))
                    cmd.append("-t").append(MediaUtils.formatCmdTime((cropEnd - cropStart).toLong(), true))
                    // -vn drops any video stream, such as embedded cover art, so only audio is
                    // encoded.
                    cmd.append("-vn")
                    cmd.append("-acodec").append("mp3")
                    cmd.append(output)
                    ffmpegSubscriber = CropSubscriber(output, temp)
                    RxFFmpegInvoke.getInstance().runCommandRxJava(cmd.build()).subscribe(ffmpegSubscriber!!)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mix
    }

    private fun doSave() {
        // It saves rather than previews.
        topBar.post(Runnable {
            previewOnly = false
            startMix()
        })
    }

    /**
     * Needs a MediaModel under the "Model" extra. Without it the activity finishes before the
     * player or sound list is set up.
     */
    override fun init() {
        topBar.setTitle("混合")
        topBar.addLeftImageButton(R.mipmap.icon_back, R.id.top_bar_left_image).setOnClickListener { doOnBackPressed() }
        val model: MediaModel? = intent.getParcelableExtra("Model")
        if (model == null) {
            finish()
            return
        }
        mediaModel = model
        // Turns off swipe-back when the content root is a SwipeBackLayout, so horizontal drags on
        // the crop view do not close the screen.
        val swipeBackLayout = (findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        if (swipeBackLayout is SwipeBackLayout) {
            swipeBackLayout.setEnableSwipeBack(false)
        }
        setupPlayer()
        // Refreshes the crop view after layout, when it has a size.
        cropView.post(Runnable { cropView.refreshView() })
        AdHelper.getInstance().withActivity(this).showBannerBottom(adContainer)
        rv_sounds.layoutManager = GridLayoutManager(this, 4)
        // A four-column grid of sound effects. convert styles an item as selected by comparing its
        // position with selectedPosition.
        soundAdapter = object : SelectableAdapter<SoundsModel, BaseViewHolder>(R.layout.item_sounds, EditUtils.getSoundList()) {
            override fun convert(holder: BaseViewHolder, item: SoundsModel) {
                val txtItem = holder.getView<TextView>(R.id.item_tv)
                txtItem.text = item.name
                val pos = soundAdapter.getItemPosition(item)
                if (selectedPosition == pos) {
                    txtItem.setTextColor(Color.parseColor("#ffffff"))
                    txtItem.setBackgroundResource(R.drawable.bg_sound_checked)
                } else {
                    txtItem.setBackgroundResource(R.drawable.bg_sound)
                    txtItem.setTextColor(Color.parseColor("#5C5C5C"))
                }
            }
        }
        soundAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                soundAdapter.setSelectedPosition(position)
            }
        })
        rv_sounds.adapter = soundAdapter
    }

    /**
     * Stops the timer without a replacement, drops queued ticks, disposes any ffmpeg job and
     * releases the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimer(true)
        progressHandler.removeCallbacksAndMessages(null)
        if (ffmpegSubscriber != null) {
            ffmpegSubscriber!!.dispose()
        }
        player.release()
    }

    /**
     * Called by CropView with the range in milliseconds. A moved start seeks the player to it,
     * while a moved end only changes where the handler stops. For example, 1500–4500 gives labels
     * for 1500 and 4500 and a length of 3000, which also becomes the seek bar maximum.
     */
    override fun onUpdateTime(startTime: Long, endTime: Long) {
        val start = startTime.toInt()
        val end = endTime.toInt()
        if (cropStart != start) {
            cropStart = start
            player.seekTo(cropStart - clipStart)
        }
        if (cropEnd != end) {
            cropEnd = end
        }
        tv_time2.text = MediaUtils.formatTime(cropEnd - cropStart)
        tv_crop.text = tv_time2.text.toString()
        tv_crop_start.text = MediaUtils.formatTime(cropStart)
        tv_crop_end.text = MediaUtils.formatTime(cropEnd)
        sb_music.max = cropEnd - cropStart
    }

    /**
     * Intermediate crop files from CropSubscriber, deleted by MixSubscriber once a mix finishes.
     */
    private val tempFiles = ArrayList<String>()

    override fun doOnBackPressed() {
        FileUtils.deleteFile(outputPath)
        super.doOnBackPressed()
    }

    /**
     * Receives the crop job. On finish it passes the cropped file and the copied sound to
     * mixAudio, which replaces ffmpegSubscriber with a MixSubscriber.
     */
    internal inner class CropSubscriber(private val croppedPath: String, private val soundPath: String) : RxFFmpegSubscriber() {
        override fun onFinish() {
            tempFiles.add(croppedPath)
            mixAudio(croppedPath, soundPath)
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            System.out.println("Audio-progress: $progress")
        }

        override fun onCancel() {
            System.out.println("Audio-onCancel")
        }

        override fun onError(message: String) {
            // On failure the dialog is closed and a hint is shown, and no mix starts.
            dismissAlertDialog()
            showWarningTip("音频有误或已被处理过！")
        }

    }

    /**
     * Receives the mix job and acts on previewOnly as it stands when ffmpeg finishes.
     */
    internal inner class MixSubscriber(private val outputFile: String) : RxFFmpegSubscriber() {
        override fun onFinish() {
            // The worker thread only hands the work back to the main thread, where views and the
            // player are touched.
            thread {
                runOnUiThread(Runnable {
                    dismissAlertDialog()
                    for (item in tempFiles) {
                        FileUtils.deleteFile(item)
                    }
                    if (previewOnly) {
                        playFile(outputFile)
                    } else {
                        MediaUtils.scanFile(mContext, outputFile)
                        Toast.makeText(this@MixActivity, "已保存", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                })
            }
        }

        override fun onProgress(progress: Int, progressTime: Long) {
            System.out.println("Mix-progress: $progress")
        }

        override fun onCancel() {
            System.out.println("Mix-onCancel")
        }

        override fun onError(message: String) {
            dismissAlertDialog()
            showWarningTip("音频有误或已被处理过！")
        }

    }
}
