/*
 * Plays one audio file with a progress line and turns its speech into editable text through the
 * flash recognizer. init reads the MediaModel from the intent, prepares the MediaPlayer and calls
 * checkNetworkAndRecognize. Files of at most 5 MiB go to the recognizer by local path; larger ones
 * are first uploaded through OssManager and sent by presigned URL. A scheduled executor posts a
 * message every 50 ms to a main-thread handler, which updates the time label and the CropView play
 * line. The timer methods, the handler and onDestroy share the timerRunning and released flags,
 * which keep the timer to one schedule and stop ticks after teardown.
 */
package com.multi.type.rcd.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.doris.media.picker.model.MediaModel
import app.ads.AdHelper
import app.login.onepass.UserSession
import com.app.base.core.util.oss.OssCallback
import com.app.base.core.util.oss.OssManager
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.entity.TextModel
import com.multi.type.rcd.util.EditUtils
import app.util.FileUtils
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.util.PermissionUtils
import com.multi.type.rcd.view.CropView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizer
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizerListener
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams
import org.jetbrains.anko.startActivity
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n")
class TextActivity : BaseActivity() {

    /**
     * A single player lives as long as the activity; initMediaPlayer resets it before setting the
     * data source, and onDestroy releases it.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * Written only when onPause interrupts playback, and read by onResume. It is 0 until then.
     */
    private var savedPosition: Int = 0
    /**
     * Guards the prepared listener so the labels and the duration are set at most once.
     */
    private var prepared: Boolean = false
    /**
     * Stays true from the first play click until stopProgressTimer runs, so later clicks do not
     * add a second schedule.
     */
    private var timerRunning = false
    /**
     * Set only in onDestroy; after that the handler ignores every tick.
     */
    private var released = false
    private lateinit var mediaModel: MediaModel
    /**
     * Holds the executor that drives the ticks. It is null before the first play click and after
     * onDestroy.
     */
    private var executor: ScheduledThreadPoolExecutor? = null
    private var startPosition: Int = 0  // 记录开始位置
    /**
     * The length in milliseconds, taken from the player when it is prepared. The handler treats a
     * position at or past it as the end.
     */
    private var duration = 0
    /**
     * Created on first use by findCachedViewById.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Runs on the main looper, so each tick that the executor posts touches the player and the
     * views from the UI thread.
     */
    private val progressHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (released) return
            var position = mediaPlayer.currentPosition
            // Example: with a duration of 60000, a position of 60000 takes this branch, while a
            // position of 12345 during playback only updates the label and the line. A tick that
            // arrives while paused also takes this branch.
            if (!mediaPlayer.isPlaying || position >= duration) {
                // 如果没有播放，或已经播完了，重置播放进度
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.pause()
                }
                mediaPlayer.seekTo(startPosition)
                (findCachedViewById(R.id.qib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_play)
                val time = MediaUtils.formatTime(startPosition)
                (findCachedViewById(R.id.tv_play) as TextView).text = time

                // With a start of 0, the line is drawn at 0 as not playing and the tick ends here.
                if (startPosition == 0) {
                    (findCachedViewById(R.id.crop_view) as CropView).refreshPlayLine(0, false)
                    return
                }
                // Otherwise the line is redrawn below at the start position, and isPlaying is
                // false by now.
                position = startPosition
            } else {
                (findCachedViewById(R.id.tv_play) as TextView).text = MediaUtils.formatTime(position)
            }

            (findCachedViewById(R.id.crop_view) as CropView).refreshPlayLine(position.toLong(), mediaPlayer.isPlaying)
        }

    }

    companion object {

        fun start(context: Context?, model: MediaModel) {
            // A null context is ignored silently; the model travels under the key "Model", which
            // init reads back.
            if (context == null) return
            context.startActivity<TextActivity>(
                "Model" to model
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }

    /**
     * Each id is looked up with findViewById once and then served from the map. A lookup that
     * returned null is stored as null, so it is tried again on the next call.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun init() {
        (findCachedViewById(R.id.top_bar) as QMUITopBarLayout).setTitle("语音转文字")
        (findCachedViewById(R.id.top_bar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { finish() }
        (findCachedViewById(R.id.top_bar) as QMUITopBarLayout).addRightTextButton("重新识别", R.id.top_bar_right_text).setOnClickListener {
            // Re-recognition goes through the same network check as the first run, but only after
            // the permission callback reports that access was granted.
            PermissionUtils.requestPermissions(this, "用于读取音频文件", object : PermissionUtils.PermissionCallback {
                override fun onGranted() {
                    // 先检测网络
                    checkNetworkAndRecognize()
                }

            }, "android.permission.MANAGE_EXTERNAL_STORAGE")
        }
        (findCachedViewById(R.id.top_bar) as QMUITopBarLayout).findViewById<Button>(R.id.top_bar_right_text)
            .setTextColor(Color.parseColor("#5C99FF"))

        // If the extra is missing, the activity finishes and init returns before the lateinit
        // field, the player or the recognizer is used.
        mediaModel = intent.getParcelableExtra<MediaModel>("Model") ?: run {
            finish();return
        }
        initMediaPlayer()
        ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as? SwipeBackLayout)?.setEnableSwipeBack(false)

        (findCachedViewById(R.id.crop_view) as CropView).post {
            (findCachedViewById(R.id.crop_view) as CropView).refreshView()
        }

        // Recognition starts automatically on entry; the right top-bar button repeats it.
        checkNetworkAndRecognize()
        AdHelper.getInstance().withActivity(this).showBannerBottom(findCachedViewById(R.id.banner_view) as FrameLayout)
    }

    @android.annotation.SuppressLint("ClickableViewAccessibility")
    private fun initMediaPlayer() {
        // The player is prepared synchronously here, so the call blocks until the file can be
        // played.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(mediaModel.path)
        mediaPlayer.isLooping = false
        mediaPlayer.prepare()
        mediaPlayer.setOnPreparedListener {
            if (!prepared) {
                val totalTime = MediaUtils.formatTime(mediaPlayer.duration)
                (findCachedViewById(R.id.tv_play) as TextView).text = "00:00:00"
                (findCachedViewById(R.id.tv_all) as TextView).text = totalTime
                duration = mediaPlayer.duration
                (findCachedViewById(R.id.crop_view) as CropView).setDuration(duration.toLong())
                prepared = true
            }
        }

        // Completion only resets the icon; the next tick of the progress handler seeks back to the
        // start position.
        mediaPlayer.setOnCompletionListener {
            (findCachedViewById(R.id.qib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_play)
        }

        (findCachedViewById(R.id.qib_play) as QMUIAlphaImageButton).setOnClickListener {
            // Each play starts the timer, but startProgressTimer does nothing once the timer is
            // running.
            if (!mediaPlayer.isPlaying) {
                (findCachedViewById(R.id.qib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                startProgressTimer()
                return@setOnClickListener
            }
            (findCachedViewById(R.id.qib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_play)
            mediaPlayer.pause()
        }

        (findCachedViewById(R.id.qib_copy) as QMUIAlphaImageButton).setOnClickListener {
            val text = (findCachedViewById(R.id.et_content) as EditText).text.toString()
            if (text.isEmpty()) {
                showWarningTip("无可复制内容")
            } else {
                App.instance.copyToClipboard(text)
                showSuccessTip("复制成功")
            }
        }

        (findCachedViewById(R.id.et_content) as EditText).setOnTouchListener { _, event ->
            if (isEditTextScrollable()) {
                (findCachedViewById(R.id.et_content) as EditText).parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    (findCachedViewById(R.id.et_content) as EditText).parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false lets the EditText still handle the event itself, for scrolling and
            // moving the cursor.
            false
        }
    }

    private fun isEditTextScrollable(): Boolean {
        val et = findCachedViewById(R.id.et_content) as EditText
        val offset = et.scrollY
        // scrollRange is the text layout height minus the inner visible height. For example, a
        // layout of 1000, a view of 400 and paddings of 20 and 20 give 1000 - 360 = 640.
        val scrollRange = et.layout.height - (et.height - et.compoundPaddingTop - et.compoundPaddingBottom)
        if (scrollRange == 0) return false
        // With a range of 640, an offset of 0 gives true because 0 < 639. With text shorter than
        // the view the range is negative, for example -100, and an offset of 0 gives false.
        if (offset > 0 || offset < scrollRange - 1) return true
        return false
    }

    private fun checkNetworkAndRecognize() {
        // 检测网络
        if (EditUtils.isNetworkAvailable(this)) {
            recognizeFile()
        } else {
            QMUIDialog.MessageDialogBuilder(this)
                .setMessage("网络不可用~")
                .addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }.show()
        }
    }

    private fun recognizeFile() {
        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes; a file of exactly that size is still
        // sent by its local path.
        if (mediaModel.size <= 5 * 1024 * 1024) {
            // 直接识别
            startRecognition(null)
        } else {
            // 上传文件
            uploadAndRecognize()
        }
    }

    private fun uploadAndRecognize() {
        // The key is built from the user id and a millisecond timestamp, so uploading the same
        // file twice gives two different keys.
        val key = "${UserSession.instance.userId}/flash/${System.currentTimeMillis()}_${mediaModel.name}"
        OssManager.getInstance().uploadFile(key, mediaModel.path, object : OssCallback {
            override fun onFailure(msg: String) {
                // The failure dialog closes the activity, because recognition cannot go on without
                // the upload.
                runOnUiThread {
                    dismissAlertDialog()
                    QMUIDialog.MessageDialogBuilder(mContext)
                        .setMessage("文件上传失败了！")
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            finish()
                        }
                        .show()
                }
            }

            override fun onSuccess() {
                // The result arrives on a storage thread, where the link may be signed.
                val url = OssManager.getInstance().getPresignedUrl(key)
                runOnUiThread { startRecognition(url) }
            }
        })
    }

    private fun startRecognition(url: String?) {
        showMessage("正在提取文字")
        val recognizer = QCloudFlashRecognizer("YOUR_APP_ID", "YOUR_SECRET_ID", "YOUR_SECRET_KEY")
        recognizer.setCallback(object : QCloudFlashRecognizerListener {
            override fun recognizeResult(recognizer: QCloudFlashRecognizer?, result: String?, exception: Exception?) {
                if (result.isNullOrEmpty()) {
                    QMUIDialog.MessageDialogBuilder(this@TextActivity)
                        .setMessage("转换失败")
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            finish()
                        }
                        .show()
                } else {
                    // The raw result is parsed into a TextModel. Success needs code 0 and a
                    // non-empty flash_result, and only the text of the first entry is shown.
                    val model = TextModel.getGsonModel(result)
                    dismissAlertDialog()
                    val success = model.code == 0 && model.flash_result != null && model.flash_result.isNotEmpty()
                    if (success) {
                        val text = model.flash_result[0].text
                        (findCachedViewById(R.id.et_content) as EditText).setText(text)
                        return
                    }
                    // Any other parsed reply shows the service's own message and then finishes the
                    // activity on confirmation.
                    QMUIDialog.MessageDialogBuilder(this@TextActivity)
                        .setMessage(model.message)
                        .addAction("确定") { dialog, _ ->
                            dialog.dismiss()
                            finish()
                        }
                        .show()
                }

            }
        })
        val params = QCloudFlashRecognitionParams.defaultRequestParams().apply {
            // A URL is present only after an upload; otherwise the recognizer reads the file from
            // its local path.
            setPath(url ?: mediaModel.path)
            // The format is everything after the last dot, so "a.b.mp3" gives "mp3", and a name
            // with no dot gives the whole name.
            val format = mediaModel.name.subSequence(mediaModel.name.lastIndexOf(".") + 1,
                mediaModel.name.length).toString()
            setVoiceFormat(format)
        }
        recognizer.recognize(params)
    }

    override fun onPause() {
        // The position is saved only when playback is actually interrupted, so onResume can seek
        // back to it.
        if (mediaPlayer.isPlaying) {
            (findCachedViewById(R.id.qib_play) as QMUIAlphaImageButton).setImageResource(R.mipmap.ic_play)
            savedPosition = mediaPlayer.currentPosition
            mediaPlayer.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mediaPlayer.seekTo(savedPosition)
    }

    private fun startProgressTimer() {
        if (!timerRunning) {
            timerRunning = true
            // timerRunning is set first so that the stop runs and leaves the executor read below;
            // it is set again after, so that onDestroy's stop shuts that executor down.
            stopProgressTimer(false)
            timerRunning = true

            // The executor is not null here, because the stop call above created a new one in its
            // finally block. A delay of 0 and a period of 50 ms give about 20 ticks a second until
            // onDestroy.
            executor!!.scheduleAtFixedRate(object : Runnable {
                override fun run() {
                    progressHandler.sendEmptyMessage(0)
                }

            }, 0, 50, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * When destroying is true, no new executor is created.
     */
    private fun stopProgressTimer(destroying: Boolean) {
        // The method acts only while a timer is marked running, so a second call does nothing.
        if (timerRunning) {
            timerRunning = false
            try {
                if (executor != null) {
                    // Under the executor's default policy, shutdown also cancels the repeating
                    // tick task.
                    executor!!.shutdown()
                    executor = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (!destroying) {
                    // The new pool has two threads and is left idle until startProgressTimer
                    // schedules work on it.
                    executor = ScheduledThreadPoolExecutor(2)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true stops the timer without creating a new executor; released makes ticks
        // already posted return before they touch the player or the views.
        released = true
        stopProgressTimer(true)
        // The player is released last, after the timer is stopped, and this activity does not use
        // it again.
        mediaPlayer.release()
    }
}
