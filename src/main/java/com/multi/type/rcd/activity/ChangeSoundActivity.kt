/*
 * Lets the user choose a window of an audio file on a crop view, preview that window with a voice
 * effect, and save the processed result. A single MediaPlayer holds either the source or a
 * preview. A 50 ms executor tick posts to a main-thread handler, which maps the player's position
 * back to source time through clipStart and keeps the seek bar relative to cropStart. Choosing an
 * effect or pressing save runs requestAndExtractClip, which cuts a trimmed window to a cache mp3
 * with FFmpeg. applyVoiceEffect then filters the result to a wav unless the first entry is chosen.
 * pendingSave decides whether that wav is kept and scanned, or played and listed in tempFiles for
 * deletion in onDestroy.
 */
package com.multi.type.rcd.activity

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import app.ads.AdHelper
import app.main.common.base.adapter.SelectableAdapter
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.entity.TransEffectModel
import com.multi.type.rcd.util.EditUtils
import app.util.FileUtils
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.util.PermissionUtils
import com.multi.type.rcd.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@SuppressLint("SetTextI18n")
class ChangeSoundActivity : BaseActivity(), CropView.Listener {

    private lateinit var mediaModel: MediaModel
    private val player: MediaPlayer = MediaPlayer() //播放器

    /**
     * Main-looper handler fed by the executor ticks. onDestroy sets it to null, so any late tick
     * posts nothing.
     */
    private var handler: Handler? = null

    /**
     * Only while this is true does stopProgressTimer shut the executor down and replace it.
     */
    private var timerRunning = false //定时器
    private var executor: ScheduledThreadPoolExecutor? = null //进度刷新线程池

    /**
     * Set after the first prepared callback. Later preparations of previews then leave the crop
     * window, labels and seek bar range alone.
     */
    private var prepared = false //prepared状态
    /**
     * Position in the file the player holds, recorded in onPause and sought back to in onResume.
     * It keeps its old value if nothing was playing at pause.
     */
    private var pausedPosition = 0 //停止时候的时间戳

    /**
     * While the user drags the seek bar, ticks skip their update so they don't overwrite the
     * dragged progress.
     */
    private var seeking = false //拖拽状态
    /**
     * cropStart and cropEnd are source positions in ms. cropEnd is 0 until the first prepared
     * callback sets it to the full duration.
     */
    private var cropStart = 0 //裁剪开始位置
    private var cropEnd = 0 //裁剪结束位置
    /**
     * Source position where the file the player holds begins: 0 for the source, cropStart for a
     * preview cut from the crop window.
     */
    private var clipStart = 0

    /**
     * Each new FFmpeg job replaces this, so onDestroy disposes only the latest job.
     */
    private var subscriber: RxFFmpegSubscriber? = null //fFmpeg返回数据

    /**
     * Position 0 is the original voice. Position n uses filter chain entry n - 1.
     */
    private lateinit var adapter: SelectableAdapter<TransEffectModel, BaseViewHolder>

    /**
     * True after save is pressed and false after an effect is picked. applyVoiceEffect's finish
     * reads it to keep or discard its output.
     */
    private var pendingSave = false //待保存

    /**
     * Holds cut clips and preview outputs. A background thread deletes them in onDestroy.
     */
    private val tempFiles = ArrayList<String>() //产生的文件，主要用于删除缓存

    override fun getLayoutId(): Int {
        return R.layout.activity_change_sound
    }

    /**
     * Posts the extraction to the top bar's queue, so it runs after the click handler returns.
     */
    private fun runSaveEdit() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).post {
            requestAndExtractClip()
        }
    }

    override fun init() {
        // For each tick, position is in source time. For a preview with clipStart 4500 and
        // currentPosition 2000, position is 6500, and with cropStart 4500 the bar shows 2000. When
        // the player is stopped or has reached cropEnd, the tick pauses it, rewinds it to the
        // window start and resets the controls.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (seeking) {
                    return
                }

                try {
                    val position: Int = player.currentPosition + clipStart
                    if (!player.isPlaying || position >= cropEnd) {
                        if (player.isPlaying) {
                            player.pause()
                        }
                        // For the source this seeks to cropStart. For a preview whose window is
                        // unchanged, it seeks to 0.
                        player.seekTo(cropStart - clipStart)
                        val view = findViewById<QMUIAlphaImageButton>(R.id.btn_play)
                        view.setImageResource(R.mipmap.ic_play)
                        findViewById<TextView>(R.id.tv_play).text =
                            "播放：" + MediaUtils.formatTime(cropStart)
                        findViewById<SeekBar>(R.id.sb_music).progress = 0
                    } else {
                        findViewById<TextView>(R.id.tv_play).text =
                            "播放：" + MediaUtils.formatTime(position)
                        // Window-relative progress, matching the bar's max of cropEnd - cropStart
                        // set in onUpdateTime.
                        findViewById<SeekBar>(R.id.sb_music).progress = position - cropStart
                    }
                } catch (e: Exception) {
                    Log.i("tag", "exception :$e")
                }
            }
        }

        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftBackImageButton().setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val parcelableExtra = this.intent.getParcelableExtra<MediaModel>(
            "Model"
        )
        // mediaModel is lateinit, so without the "Model" extra the activity finishes before
        // setupPlayer reads it.
        if (parcelableExtra == null) {
            finish()
            return
        }
        mediaModel = parcelableExtra

        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("变声")

        //播放器初始化
        setupPlayer()

        //手势
        var view = findViewById<View>(android.R.id.content) as? ViewGroup
        // Swipe-back is turned off only when the content root's first child is a SwipeBackLayout.
        if (view?.getChildAt(0) is SwipeBackLayout) {
            view = findViewById<View>(android.R.id.content) as? ViewGroup
            (view?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }

        // Posted, so refreshView runs after init has returned rather than during it.
        findViewById<CropView>(R.id.crop_view).post {
            findViewById<CropView>(R.id.crop_view).refreshView()
        }


        //特效
        findViewById<RecyclerView>(R.id.rv_sounds).layoutManager = GridLayoutManager(this, 4);
        adapter =
            object : SelectableAdapter<TransEffectModel, BaseViewHolder>(
                R.layout.item_sounds_effect,
                EditUtils.getEffectList(this@ChangeSoundActivity)
            ) {
                // The selected item's name is drawn in blue and every other name in grey. This
                // depends on the list redrawing after setSelectedPosition.
                override fun convert(holder: BaseViewHolder, item: TransEffectModel) {
                    val itemView: TextView = holder.getView(R.id.item_tv_name)
                    itemView.text = item.name
                    holder.setImageResource(R.id.item_img, item.imgResId)
                    itemView.setTextColor(
                        Color.parseColor(
                            if (adapter.getItemPosition(item) == selectedPosition)
                                "#5C99FF" else "#535353"
                        )
                    )
                }
            }

        // Picking an effect always previews: playback pauses, pendingSave is cleared and the
        // window is cut and processed again.
        adapter.setOnItemClickListener { adapter, view, position ->
            this.adapter.setSelectedPosition(position)
            pausePlayback()
            pendingSave = false
            requestAndExtractClip()
        }
        findViewById<RecyclerView>(R.id.rv_sounds).adapter = adapter

        //banner
        AdHelper.getInstance().withActivity(this).showBannerBottom(findViewById<FrameLayout>(R.id.fl_banner))
    }

    /**
     * destroy = true shuts the executor down without creating a replacement.
     */
    override fun onDestroy() {
        stopProgressTimer(true)

        subscriber?.dispose()
        handler = null

        // Deletion runs off the main thread. The saved output is never in this list.
        thread {
            for (path in tempFiles) {
                FileUtils.deleteFile(path)
            }
        }

        player.release()
        super.onDestroy()
    }


    /**
     * The player's position is saved only if it was playing, before pausing.
     */
    override fun onPause() {
        if (player.isPlaying) {
            findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
            pausedPosition = player.currentPosition
            player.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        //恢复暂停时候的时间
        super.onResume()
        player.seekTo(pausedPosition)
    }

    override fun onStop() {
        super.onStop()
        // Drops queued ticks. The executor itself keeps running until it is stopped.
        handler?.removeCallbacksAndMessages(null)
    }


    /**
     * prepare() is synchronous, so a source that can't be prepared throws out of init. Listeners
     * are attached after it.
     */
    private fun setupPlayer() {
        player.reset()
        player.setDataSource(mediaModel.path)
        player.isLooping = false
        player.prepare()
        player.setOnPreparedListener {
            //准备好了 audio模型
            if (!prepared) {
                // The prepared guard lets this block run once. Preview files played later go
                // through prepare() again without resetting the window.
                val formatTime = MediaUtils.formatTime(player.duration)
                with(findViewById<TextView>(R.id.tv_crop)) {
                    text = formatTime
                } //视频总时长
                with(findViewById<TextView>(R.id.tv_time1)) {
                    text = "00:00:00"
                } //正在播放时间
                with(findViewById<TextView>(R.id.tv_time2)) {
                    text = formatTime
                }

                // The bar starts at the full duration in ms. onUpdateTime narrows it to the crop
                // window.
                findViewById<SeekBar>(R.id.sb_music).max = player.duration
                findViewById<SeekBar>(R.id.sb_music).progress = 0

                with(findViewById<TextView>(R.id.tv_crop_end)) {
                    text = MediaUtils.formatTime(player.duration)
                }

                findViewById<CropView>(R.id.crop_view).setDuration(player.duration.toLong())
                findViewById<CropView>(R.id.crop_view).setListener(this)
                cropEnd = player.duration
                prepared = true
            }
        }

        // Only the icon changes here. The next tick sees the player stopped and rewinds it to the
        // window start.
        player.setOnCompletionListener {
            findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
        }

        findViewById<TextView>(R.id.tv_title).text = mediaModel.name

        // A paused player resumes where it stopped, with the source or the preview it holds.
        findViewById<QMUIAlphaImageButton>(R.id.btn_play).setOnClickListener {
            if (player.isPlaying) {
                findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
                pausePlayback()
            } else {
                findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_pause)
                // The timer starts before playback, so the first tick arrives right after start().
                startProgressTimer()
                player.start()
            }
        }

        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // tv_time1 shows window-relative time, because progress counts from cropStart.
                findViewById<TextView>(R.id.tv_time1).text = MediaUtils.formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // Converts the bar's window-relative progress back to a position in what the player
                // holds.
                player.seekTo(findViewById<SeekBar>(R.id.sb_music).progress + cropStart - clipStart)
            }
        })

        findViewById<QMUIAlphaImageButton>(R.id.btn_save).setOnClickListener {
            pendingSave = true
            // The window counts as untrimmed when its length equals the model's duration, for
            // example 0–60000 for a 60000 ms file. With the original voice as well, nothing is
            // saved.
            if (adapter.selectedPosition == 0 && (cropEnd - cropStart).toLong() == mediaModel.duration) {
                showWarningTip("未进行调整，无需保存！")
            } else {
                runSaveEdit()
            }
        }
    }

    private fun requestAndExtractClip() {
        // The extraction runs only inside onGranted, once storage access is granted.
        PermissionUtils.requestPermissions(this, "用于读取和保存音频文件", object : PermissionUtils.PermissionCallback {
            override fun onGranted() {
                // Windows shorter than 3000 ms are rejected, so a window of 2999 ms only shows a
                // toast.
                if (cropEnd - cropStart < 3000L) {
                    Toast.makeText(this@ChangeSoundActivity, "音频长度至少需为3秒", Toast.LENGTH_SHORT)
                        .show()
                    return
                }

                val file: String = mediaModel.path
                // An untrimmed window skips the FFmpeg cut and passes the source path straight to
                // the effect step.
                if ((cropEnd - cropStart).toLong() == mediaModel.duration) {
                    //没有调整，直接变声
                    applyVoiceEffect(file)
                    return
                }

                showMessage("提取中")
                val outPutPath: String =
                    App.instance.cachePath + "/" + FileUtils.generateTimeStampName() + ".mp3"
                val cmds = RxFFmpegCommandList()
                cmds.append("-i")
                cmds.append(mediaModel.path)
                cmds.append("-ss")
                // FFmpeg gets the times to the millisecond: cropStart 4500 gives "-ss 00:00:04.500".
                cmds.append(MediaUtils.formatCmdTime(cropStart.toLong(), true))
                cmds.append("-t")
                // The -t value is the window length: cropStart 4500 and cropEnd 12000 give 7500
                // ms.
                cmds.append(MediaUtils.formatCmdTime((cropEnd - cropStart).toLong(), true))
                // -vn leaves out any video stream, and the audio is encoded as mp3.
                cmds.append("-vn")
                cmds.append("-acodec")
                cmds.append("mp3")
                cmds.append(outPutPath)
                subscriber = object : RxFFmpegSubscriber() {
                    override fun onFinish() {
                        // The clip is listed for deletion, the dialog is closed on the UI thread,
                        // and the effect step starts from this callback.
                        tempFiles.add(outPutPath)
                        runOnUiThread {
                            dismissAlertDialog()
                        }
                        applyVoiceEffect(outPutPath)
                    }

                    override fun onProgress(progress: Int, progressTime: Long) {
                        println("Audio-progress: $progress")
                    }

                    override fun onCancel() {
                        println("Audio-onCancel")
                    }

                    override fun onError(message: String?) {
                        // On failure the dialog closes and a warning shows. No effect step runs.
                        runOnUiThread {
                            dismissAlertDialog()
                        }
                        showWarningTip("音频有误或已被处理过！")
                    }
                }
                RxFFmpegInvoke.getInstance()
                    .runCommandRxJava(cmds.build())
                    .subscribe(subscriber!!)
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * Output is written to savePath as a wav, even for previews. Previews are later listed in
     * tempFiles.
     */
    private fun applyVoiceEffect(path: String) {
        showMessage("变声中")
        val outPutPath = App.instance
            .savePath + "/" + FileUtils.generateTimeStampName() + ".wav"
        //处理音频
        val cmds = RxFFmpegCommandList()
        cmds.append("-i")
        cmds.append(path)

        val selectPosition: Int = adapter.selectedPosition

        // The original voice needs no filter. The given path is played as it is, and no command
        // runs.
        if (selectPosition == 0) {
            //原声，直接播放
            dismissAlertDialog()
            playFile(path)
            return
        }

        val filterChain = EditUtils.getFilterChain()
        // Selected position 3, for example, uses filterChain[2].
        val filter_complex = filterChain[selectPosition - 1]
        cmds.append("-filter_complex")
        cmds.append(filter_complex)
        cmds.append(outPutPath)

        subscriber = object : RxFFmpegSubscriber() {
            // The dialog is dismissed here directly, without runOnUiThread.
            override fun onFinish() {
                println("Voice-change-onFinish")
                dismissAlertDialog()

                // When saving, the output is kept and media-scanned, and it stays out of
                // tempFiles so cleanup never deletes it. When previewing, it is recorded for
                // deletion and played.
                if (pendingSave) {
                    MediaUtils.scanFile(mContext, outPutPath)
                    val toast = Toast.makeText(
                        this@ChangeSoundActivity, "音频已保存~",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                    finish()
                } else {
                    tempFiles.add(outPutPath)
                    playFile(outPutPath)
                }
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                println("Voice-change-progress: $progress")
            }

            override fun onCancel() {
                println("Voice-change-onCancel")
            }

            override fun onError(message: String?) {
                dismissAlertDialog()
                showWarningTip("音频有误或已被处理过！")
            }
        }
        RxFFmpegInvoke.getInstance()
            .runCommandRxJava(cmds.build())
            .subscribe(subscriber!!)
    }

    /**
     * clipStart is set to the window start the file was cut from, so ticks and seeks can convert
     * between source time and the preview's own time.
     */
    private fun playFile(path: String) {
        findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_pause)
        startProgressTimer() //启动音效监控
        // A preview starts at the crop start it was cut from (0 when nothing was trimmed).
        clipStart = cropStart
        // reset() returns the player to the idle state, which setDataSource requires.
        player.reset()
        player.setDataSource(path)
        player.isLooping = false
        player.prepare()
        player.start()
    }

    /**
     * A change of start seeks the player. A change of end is only stored, and ticks enforce it. A
     * window of 4500–12000 sets the bar's max to 7500.
     */
    override fun onUpdateTime(startTime: Long, endTime: Long) {
        val start = startTime.toInt()
        val end = endTime.toInt()
        if (cropStart != start) {
            //更新开始时间
            cropStart = start
            // The seek is converted into the held file's time by subtracting clipStart.
            player.seekTo(start - clipStart)
        }

        if (cropEnd != end) {
            cropEnd = end
        }

        //裁剪时间
        findViewById<TextView>(R.id.tv_time2).text =
            MediaUtils.formatTime(cropEnd - cropStart)

        findViewById<TextView>(R.id.tv_crop).text =
            findViewById<TextView>(R.id.tv_time2).text
        //裁剪开始位置
        findViewById<TextView>(R.id.tv_crop_start).text =
            MediaUtils.formatTime(cropStart)
        //截取结束位置
        findViewById<TextView>(R.id.tv_crop_end).text =
            MediaUtils.formatTime(cropEnd)

        findViewById<SeekBar>(R.id.sb_music).max = cropEnd - cropStart
    }


    /**
     * Does nothing while a timer is already running, so repeated play presses don't stack
     * schedules.
     */
    private fun startProgressTimer() {
        if (!timerRunning) {
            timerRunning = true
            stopProgressTimer(false)
            timerRunning = true

            // stopProgressTimer(false) runs because timerRunning was just set, and it swaps any
            // old executor for a fresh two-thread one. The !! depends on that, since executor
            // starts out null and only that call creates it. The stop clears timerRunning, so it is
            // set again: a later stop, on pause or destroy, then shuts this executor down.
            executor!!.scheduleAtFixedRate(
                {
                    // Runs on an executor thread. The handler moves the work onto the main looper.
                    handler?.sendEmptyMessage(0)
                },
                0L,
                50L,
                TimeUnit.MILLISECONDS
            )
        }
    }


    /**
     * Acts only while playing, so pausing a stopped player leaves the timer and queued ticks as
     * they are.
     */
    private fun pausePlayback() {
        if (player.isPlaying) {
            // The executor is replaced and queued ticks are dropped, so no tick rewinds the paused
            // player.
            stopProgressTimer(false)
            handler?.removeCallbacksAndMessages(null)
            findViewById<QMUIAlphaImageButton>(R.id.btn_play).setImageResource(R.mipmap.ic_play)
            player.pause()
        }
    }

    /**
     * Does nothing unless timerRunning. Unless destroy is true, the finally block installs a new
     * two-thread executor for the next startProgressTimer.
     */
    private fun stopProgressTimer(destroy: Boolean) {
        if (timerRunning) {
            timerRunning = false
            try {
                if (executor != null) {
                    executor!!.shutdown()
                    executor = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!destroy) {
                    executor = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }
}
