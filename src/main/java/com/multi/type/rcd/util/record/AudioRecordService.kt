/*
 * Runs an AudioRecorder as a bound foreground service that a partial wake lock keeps awake.
 * Clients bind, get the instance through LocalBinder and attach a listener. They may call
 * prepareContinueRecording before startRecording, which builds the notification from fromPage,
 * currentFileModel and sourcePath at that moment. startRecording enters the foreground, takes the
 * wake lock and starts the recorder, while pause and resume touch only the recorder. finish, stop
 * and cancel end the recorder, release the lock, drop the notification and stop the service.
 */
package com.multi.type.rcd.util.record

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

import app.util.wav.AudioRecorder

import com.multi.type.rcd.R
import com.multi.type.rcd.activity.AudioContinueActivity
import com.multi.type.rcd.activity.MainActivity
import com.multi.type.rcd.entity.FileModel

class AudioRecordService : Service() {

    /**
     * Hands back the service object itself, so callers in the same process call its methods
     * directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): AudioRecordService = this@AudioRecordService
    }

    private val binder = LocalBinder()
    lateinit var audioRecordUtils: AudioRecorder // 录音工具类
    private var wakeLock: PowerManager.WakeLock? = null
    private val notificationId = 1001 // 通知ID
    // 点击通知后要返回的页面
    var fromPage = "home"
        private set
    private var currentFileModel: FileModel? = null
    private var sourcePath: String? = null

    override fun onBind(intent: Intent): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        // Created here so the lateinit recorder exists before any bound client calls a recording
        // method.
        audioRecordUtils = AudioRecorder(this)
        createWakeLock()
    }


    /**
     * 开始录音
     */
    fun startRecording() {
        startForeground(notificationId, buildNotification())
        // 60 * 60 * 1000 = 3,600,000 ms, so the lock lapses after one hour even while recording
        // continues.
        wakeLock?.acquire(60 * 60 * 1000L)
        audioRecordUtils.start()
    }




    /**
     * 暂停录音
     */
    fun pauseRecording() {
        audioRecordUtils.pause()
    }

    /**
     * 恢复录音
     */
    fun resumeRecording() {
        // Resuming reuses the recorder's start without re-entering the foreground or re-acquiring
        // the lock, relying on what startRecording set up.
        audioRecordUtils.start()
    }

    /**
     * 结束录音
     */
    fun finishRecording() {
        audioRecordUtils.finish()
        wakeLock?.release()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * 结束
     */
    fun stopRecording() {
        audioRecordUtils.finish()
        wakeLock?.release()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * 取消录音，丢弃已录制的数据
     */
    fun cancelRecording() {
        audioRecordUtils.cancel()
        wakeLock?.release()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * 重置Intent参数
     */
    fun resetState() {
        // The notification already shown keeps its old tap target; only the next buildNotification
        // sees these defaults.
        fromPage = "home"
        currentFileModel = null
        sourcePath = null
    }

    /**
     * 获取当前录音状态
     */
    fun getRecordingState(): Int {
        return audioRecordUtils.getState()
    }

    /**
     * 绑定录音事件
     */
    fun addRecordListener(recordListener: AudioRecorder.RecordListener) {
        audioRecordUtils.setListener(recordListener)
    }

    /**
     * 构建通知（前台服务必须有）
     */
    @Suppress("DEPRECATION")
    fun buildNotification(): Notification {
        val channelId = "audio_record_channel"
        val channelName = "录音服务"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }

        // For example, after prepareContinueRecording, fromPage is "continueRecording" and a tap
        // opens AudioContinueActivity with the file model and source path; any other value opens
        // MainActivity.
        val notificationIntent :Intent = if(fromPage == "continueRecording"){
            Intent(this, AudioContinueActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("params_object_key", currentFileModel)
                putExtra("params_source_path", sourcePath)
                putExtra("FROM_RECORD_NOTIFICATION", true)
            }
        }else{
            Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("FROM_RECORD_NOTIFICATION", true)
            }

        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a rebuilt intent for the same activity
        // replaces the extras of the earlier pending intent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The pre-O constructor is deprecated, hence the suppression on this method.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Notification.Builder(this, channelId)
        else
            Notification.Builder(this)

        return builder
            .setContentTitle("正在录音")
            .setContentText("点击返回录音界面")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setPriority(Notification.PRIORITY_LOW)
            .build()
    }

    /**
     * 初始化 WakeLock
     */
    fun createWakeLock() {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "AudioRecord:WakeLock"
        ).apply { setReferenceCounted(false) }
    }


    /**
     * 保存继续录音任务
     */
    fun prepareContinueRecording(fileModel: FileModel, sourcePath: String) {
        // Must run before startRecording, since the notification and its tap intent are built only
        // there.
        this.fromPage = "continueRecording"
        this.currentFileModel = fileModel
        this.sourcePath = sourcePath
    }

    override fun onDestroy() {
        super.onDestroy()
        // A second release after finishRecording or cancelRecording is harmless because the lock
        // is not reference counted.
        wakeLock?.release()
    }
}
