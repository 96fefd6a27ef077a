/*
 * Runs a screen that records a new audio segment through a bound AudioRecordService and appends it
 * to an existing source file. init binds the service, and its recording state drives the record
 * button, tip text, visualizer, cancel and confirm buttons and timer: 1 means recording, 2 paused,
 * anything else idle. TimerHandler ticks the on-screen time once a second while recording.
 * Confirming stops the service, which reports the new segment through onResult. doMergeAudio then
 * concatenates source and segment with FFmpeg into a WAV file, uploads it under the same file id,
 * deletes both local files, posts an event and finishes.
 */
package com.multi.type.rcd.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.entity.FileModel
import com.multi.type.rcd.entity.event.EventBusBean
import com.multi.type.rcd.util.UploadUtils
import com.multi.type.rcd.util.record.AudioRecordService
import com.multi.type.rcd.view.AudioVisualizer
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.microshow.rxffmpeg.RxFFmpegSubscriber
import com.multi.type.rcd.util.PermissionUtils
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.RecordingModeDialog
import app.util.FileUtils
import app.util.click.singleClick
import app.util.wav.AudioRecorder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

@SuppressLint("SetTextI18n")
class AudioContinueActivity : BaseActivity(), AudioRecorder.RecordListener {

    companion object {
        /**
         * Nothing starts when context is null; the two extra keys must match the ones init reads
         * back.
         */
        fun start(context: Context?, fileModel: FileModel, sourcePath: String) {
            with(context ?: return) {
                startActivity<AudioContinueActivity>(
                    "params_object_key" to fileModel,
                    "params_source_path" to sourcePath
                )
            }
        }
    }

    /**
     * Bound to the main looper so handleMessage can update views directly.
     */
    private val timerHandler = TimerHandler(Looper.getMainLooper())

    private lateinit var mFileModel: FileModel
    private var sourcePath: String = ""
    /**
     * Kept so onDestroy can dispose a merge that is still running.
     */
    private var mergeSubscriber: RxFFmpegSubscriber? = null
    private var recordService: AudioRecordService? = null
    private var bound: Boolean = false

    /**
     * Milliseconds shown in tv_time. It is taken from the service's recorded duration where that
     * is non-zero, otherwise advanced by one second per tick.
     */
    private var recordTimeMillis: Long = 0L
    /**
     * Output of the FFmpeg merge, set in doMergeAudio and deleted after the upload callback.
     */
    private var mergedFilePath: String = ""

    /**
     * Created on the first showModeDialog call and reused afterwards.
     */
    private lateinit var mModeDialog: RecordingModeDialog
    override fun getLayoutId(): Int = R.layout.activity_audio_continue

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("续录")
        topBar.addLeftBackImageButton().setOnClickListener {
            doOnBackPressed()
        }

        // A missing extra falls back to a default FileModel, so the fileId check below is what
        // stops the screen.
        mFileModel = intent.getParcelableExtra<FileModel>("params_object_key") ?: FileModel()

        sourcePath = intent.getStringExtra("params_source_path") ?: ""

        // Without a file id the upload after merging has no target, so the screen closes before
        // the service is bound.
        if (TextUtils.isEmpty(mFileModel.fileId)) {
            Toast.makeText(this, "音频文件加载失败，无法续录", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // 开始绑定 Service
        bindService(
            Intent(this, AudioRecordService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )

        findViewById<TextView>(R.id.qtv_mode).singleClick({ showModeDialog() }, 200L)

        findViewById<QMUIAlphaImageButton>(R.id.qib_record).singleClick({
            // The toggle runs only from onGranted, after both permissions are granted.
            checkRecordPermission { showRecordAction() }
        }, 200L)

        findViewById<QMUIAlphaImageButton>(R.id.qib_cancel).singleClick({
            // 重新录制
            resetToggle()
            // The UI is reset first; the service discards the current take only if it is
            // connected.
            if (bound && recordService != null) {
                recordService?.cancelRecording()
            }
        }, 200L)

        findViewById<QMUIAlphaImageButton>(R.id.qib_sure).singleClick({
            resetToggle()
            // Stopping is asynchronous: the service delivers the finished segment to onResult,
            // which starts the merge while this progress dialog stays up.
            showNonCancelableProgress()
            recordService?.stopRecording()
        }, 200L)

    }

    /**
     * Returns the screen to idle: record icon, start tip, static wave image, hidden action buttons
     * and a zeroed timer.
     */
    private fun resetToggle() {
        val fabRecord = findViewById<QMUIAlphaImageButton>(R.id.qib_record)
        fabRecord.setImageResource(R.drawable.ic_toggle_record)
        findViewById<TextView>(R.id.tv_record_tip).text = "点击下方按钮开始录音"
        setVisualizerVisible(false)
        setButtonsVisible(false)
        resetTimer()
    }

    // 申请录音和存储权限，授权后执行 block
    private fun checkRecordPermission(block: () -> Unit) {
        PermissionUtils.requestPermissions(
            this,
            "用于录制和保存音频",
            object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    block()
                }
            },
            "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
    }

    /**
     * Does nothing until the service is connected. State 1 pauses; 0 and 2 start or resume; any
     * other value is ignored.
     */
    private fun showRecordAction() {

        if (!bound) return
        val record = recordService ?: return

        when (record.getRecordingState()) {

            1 -> {

                // 如果正在录音则暂停
                findViewById<QMUIAlphaImageButton>(R.id.qib_record).setImageResource(R.drawable.ic_toggle_start)
                findViewById<TextView>(R.id.tv_record_tip).text = "点击下方按钮继续录音"
                setVisualizerVisible(false)
                setButtonsVisible(true)
                timerHandler.cancelTimer()
                record.pauseRecording()

            }

            0, 2 -> {
                // 空闲或暂停时开始录音
                record.prepareContinueRecording(mFileModel, sourcePath)
                val serviceIntent = Intent(this, AudioRecordService::class.java)
                // From Android O on, a started service that will run in the foreground must be
                // launched with startForegroundService. Starting it keeps it running independently
                // of the binding.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent)
                } else {
                    startService(serviceIntent)
                }
                findViewById<QMUIAlphaImageButton>(R.id.qib_record).setImageResource(R.drawable.ic_toggle_pause)
                findViewById<TextView>(R.id.tv_record_tip).text = "点击下方按钮暂停录音"
                setVisualizerVisible(true)
                setButtonsVisible(true)
                // On resume the display continues from the duration the recorder already holds
                // instead of zero. The replace turns a result such as 00:01:05 into 00 : 01 : 05,
                // matching the reset text.
                val recordedTime = record.audioRecordUtils.getRecordDuration()
                if (recordedTime > 0) {
                    recordTimeMillis = recordedTime
                    findViewById<TextView>(R.id.tv_time).text = MediaUtils.formatTime(recordTimeMillis, true).replace(":", " : ")
                }
                // The first tick fires one second after this; startTimer first clears any pending
                // tick.
                timerHandler.startTimer()
                record.startRecording()

            }
        }
    }

    override fun doOnBackPressed() {
        // Both recording and paused ask for confirmation, since leaving drops the take.
        if (recordService?.getRecordingState() == 1 || recordService?.getRecordingState() == 2) {
            showStopConfirmDialog()
        } else {
            super.doOnBackPressed()
        }
    }

    private fun showStopConfirmDialog() {

        ConfirmDialog.show(
            mContext,
            title = "温馨提示",
            content = "正在录制音频，退出后将不会保留当前录音，是否确定退出？",
            cancelText = "不保存退出",
            cancelBgRes = R.drawable.selector_button01,
            confirmText = "留下录制",
            confirmTextColor = R.color.white,
            listener = object : ConfirmDialog.ConfirmListener {
                override fun onCancel(dialog: ConfirmDialog) {
                    // Reuses the cancel button's handler, so the UI reset and cancelRecording
                    // happen just as on a manual discard before the screen closes.
                    findViewById<QMUIAlphaImageButton>(R.id.qib_cancel).performClick()
                    dialog.dismiss()
                    finish()
                }

                override fun onConfirm(dialog: ConfirmDialog) {
                    // 点击了留下录制，继续录制，只关闭弹窗
                    dialog.dismiss()
                }
            },
            confirmBgRes = R.drawable.selector_button03
        )
    }


    private fun showModeDialog() {

        // An existing dialog is reused and only shown if it is not already visible.
        if (::mModeDialog.isInitialized) {
            if (!mModeDialog.isShowing) mModeDialog.show()
            return
        }

        // The callback copies the chosen mode's name and description into the two labels.
        mModeDialog = RecordingModeDialog(mContext) {
            findViewById<TextView>(R.id.qtv_mode).text = it.mode
            findViewById<TextView>(R.id.tv_mode_des).text = it.des
        }

        mModeDialog.show()

    }

    override fun onDestroy() {
        timerHandler.cancelTimer()
        mergeSubscriber?.dispose()

        // bound is true only after onServiceConnected. If init returned early, bindService was
        // never called, and this check keeps unbindService from running on a connection that was
        // never bound.
        if (bound) {
            recordService?.audioRecordUtils?.release()
            unbindService(serviceConnection)
            bound = false
        }
        super.onDestroy()
    }

    private fun doMergeAudio(path: String) {
        // Cancelling the progress dialog exits the running FFmpeg job.
        showProgressDialog { RxFFmpegInvoke.getInstance().exit() }

        // The timestamped name keeps successive merges from overwriting one another.
        mergedFilePath =
            App.instance.getAppRecordPath() + "/merge_" + FileUtils.generateTimeStampName() + ".wav"

        val commandList = RxFFmpegCommandList()

        commandList.append("-i")
        commandList.append(sourcePath)

        // Input 0, stream 0 is the original audio, and input 1, stream 0 is the new segment.
        var filterInputs: String = "[0:0]"

        commandList.append("-i")
        commandList.append(path)

        filterInputs += "[1:0]"

        commandList.append("-filter_complex")
        // concat with n=2, v=0, a=1 joins the two audio streams in that order into one stream
        // labelled [a]. That label is then mapped to the output, giving -i source -i segment
        // -filter_complex [0:0][1:0]concat=n=2:v=0:a=1[a] -map [a] merged.wav.
        commandList.append("${filterInputs}concat=n=2:v=0:a=1[a]")

        commandList.append("-map")
        commandList.append("[a]")
        commandList.append(mergedFilePath)

        var logs = " ---------  $commandList"
        Log.d("testX", logs)

        mergeSubscriber = object : RxFFmpegSubscriber() {
            override fun onFinish() {
                // 合并完成后先更新 SERVER 文件详情，再删除本地文件
                val model = mFileModel
                // Uploads the merged file under the original id, type and name. After the
                // callback, cleanup waits 500 ms, deletes both local files, posts an event,
                // dismisses dialogs, shows the returned message and closes the screen.
                UploadUtils.uploadFile(model.fileId, mergedFilePath, model.cloudFileTypeBefore, model.fileName, this@AudioContinueActivity, { msg, _ ->
                    handler.postDelayed({
                        FileUtils.deleteFile(sourcePath)
                        FileUtils.deleteFile(mergedFilePath)
                        EventBus.getDefault().post(EventBusBean(10000))
                        dismissProgressDialogs()
                        Toast.makeText(this@AudioContinueActivity, msg, Toast.LENGTH_SHORT).show()
                        finish()
                    }, 500)
                })
            }

            override fun onProgress(progress: Int, progressTime: Long) {
                logs = "Merge-progress: $progress"
                println(logs)
            }

            override fun onCancel() {
                logs = "Merge-onCancel"
                println(logs)
            }

            // On an FFmpeg error the local files are left in place and the screen closes with the
            // message.
            override fun onError(message: String) {
                dismissProgressDialogs()
                showToast("续录失败：$message")
                finish()
            }
        }

        RxFFmpegInvoke.getInstance().runCommandRxJava(commandList.build())
            .subscribe(mergeSubscriber)

    }

    private fun setVisualizerVisible(visible: Boolean) {
        // The visibility is deliberately inverted. The static wave image is hidden while the live
        // visualizer shows, and shown again when it hides; INVISIBLE keeps the image's layout
        // space.
        findViewById<ImageView>(R.id.iv_audio_wave).visibility = if (visible) View.INVISIBLE else View.VISIBLE
        if (visible) {
            findViewById<AudioVisualizer>(R.id.audio_visualize).show()
        } else {
            findViewById<AudioVisualizer>(R.id.audio_visualize).hide()
        }
    }

    private fun setButtonsVisible(visible: Boolean) {
        // GONE removes both buttons from the layout, not just from view.
        findViewById<View>(R.id.qib_cancel).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<View>(R.id.qib_sure).visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun resetTimer() {
        timerHandler.cancelTimer()
        findViewById<TextView>(R.id.tv_time).text = "00 : 00 : 00"
        recordTimeMillis = 0L
    }

    override fun onAudioData(audioDatas: ByteArray) {
        // Ignored once the activity is finishing. The view update is posted to handler rather than
        // run directly in this callback.
        if (isFinishing || isDestroyed) return
        handler.post {
            findViewById<AudioVisualizer>(R.id.audio_visualize)?.setAudioByteArray(audioDatas)
        }
    }

    /**
     * Property initializers run at construction, before init, so bindService always receives this
     * connection object.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AudioRecordService.LocalBinder
            recordService = binder.getService()
            // Registers the activity for onAudioData and onResult. syncRecordState then restores
            // the UI if the service is already recording or paused when the activity connects.
            recordService?.addRecordListener(this@AudioContinueActivity)
            bound = true
            syncRecordState()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            bound = false
        }
    }

    private fun syncRecordState() {
        if (!bound || recordService == null) return
        val state = recordService!!.getRecordingState()
        val recordedTime = recordService!!.audioRecordUtils.getRecordDuration()

        when (state) {
            1 -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_record).setImageResource(R.drawable.ic_toggle_pause)
                findViewById<TextView>(R.id.tv_record_tip).text = "点击下方按钮暂停录音"
                setVisualizerVisible(true)
                setButtonsVisible(true)
                recordTimeMillis = recordedTime
                findViewById<TextView>(R.id.tv_time).text = MediaUtils.formatTime(recordTimeMillis, true).replace(":", " : ")
                // Avoids stacking a second tick loop when one is already pending.
                if (!timerHandler.hasMessages(101)) {
                    timerHandler.startTimer()
                }
            }
            2 -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_record).setImageResource(R.drawable.ic_toggle_start)
                findViewById<TextView>(R.id.tv_record_tip).text = "点击下方按钮继续录音"
                setVisualizerVisible(false)
                setButtonsVisible(true)
                recordTimeMillis = recordedTime
                findViewById<TextView>(R.id.tv_time).text = MediaUtils.formatTime(recordTimeMillis, true).replace(":", " : ")
                timerHandler.cancelTimer()
            }
            else -> {
                findViewById<QMUIAlphaImageButton>(R.id.qib_record).setImageResource(R.drawable.ic_toggle_record)
                findViewById<TextView>(R.id.tv_record_tip).text = "点击下方按钮开始录音"
                setVisualizerVisible(false)
                setButtonsVisible(false)
                resetTimer()
            }
        }
    }

    /**
     * Called by the service after stopRecording, and the work is switched to the UI thread. On
     * failure the progress dialog is dismissed and the screen stays open.
     */
    override fun onResult(success: Boolean, path: String) {
        if (isFinishing || isDestroyed) return
        runOnUiThread {
            if (!success) {
                dismissProgressDialogs()
                Toast.makeText(this, "续录失败：01", Toast.LENGTH_SHORT).show()
                return@runOnUiThread
            }

            doMergeAudio(path)

        }
    }

    /**
     * Ticks once a second for as long as the service reports state 1. Each handled tick
     * reschedules the next one, so the loop ends on the first tick that sees another state.
     */
    inner class TimerHandler(looper: Looper) : Handler(looper) {

        fun startTimer() {
            cancelTimer()
            sendEmptyMessageDelayed(101, 1000)
        }

        fun cancelTimer() {
            removeMessages(101)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // While recording, a zero duration falls back to adding 1000 ms, so 3000 becomes 4000.
            // Otherwise the display snaps to the service duration, or 0 when there is no service.
            val recordedMs = recordService?.audioRecordUtils?.getRecordDuration() ?: 0L
            if (recordService?.getRecordingState() == 1) {
                if (recordedMs > 0) {
                    recordTimeMillis = recordedMs
                } else {
                    recordTimeMillis += 1000
                }
            } else {
                recordTimeMillis = recordedMs
            }
            findViewById<TextView>(R.id.tv_time).text = MediaUtils.formatTime(recordTimeMillis, true).replace(":", " : ")

            if (recordService?.getRecordingState() == 1) {
                startTimer()
            }
        }
    }
}
