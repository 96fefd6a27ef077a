/*
 * Runs a screen that records speech, shows the recognized text live, and saves the result as audio
 * plus a text file. Tapping record asks for microphone and storage permission and shows an ad, and
 * recognition starts once the ad closes. RealtimeRecognizeText then drives the screen through its
 * callbacks, which swap in the recording panel, start the one-second timer and redraw the
 * transcript. The pause button's selected state is the shared "recording" flag, read by the timer,
 * the save button and the toggle itself. Saving merges the audio, uploads it, writes the
 * transcript to a local .txt, uploads that too and registers one cloud record joining both, then
 * closes the screen.
 */
package com.multi.type.rcd.activity.toolbox

import android.Manifest
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import app.login.onepass.UserSession
import app.ui.dialog.RecordingModeDialog
import app.util.FileUtils
import app.util.click.lastClickTime
import app.kf.crypto.SpeakerTextFormatter
import com.app.base.core.util.oss.OssCallback
import com.app.base.core.util.oss.OssManager
import com.multi.type.rcd.util.PermissionUtils

import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.ad.AdActivity
import com.multi.type.rcd.dialog.MsgDialog
import com.multi.type.rcd.entity.FileModel
import com.multi.type.rcd.util.FuncSwitchUtils
import com.multi.type.rcd.util.ThisUtils
import com.multi.type.rcd.util.UploadUtils
import com.multi.type.rcd.util.text.RealtimeRecognizeText
import com.multi.type.rcd.view.AudioVisualizer
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Receives the recognizer's callbacks because init passes this activity to setRecognizeCallback,
 * so the on* overrides below run when RealtimeRecognizeText reports progress.
 */
@SuppressLint("SetTextI18n")
class TextRealtimeActivity : AdActivity(), RealtimeRecognizeText.RecognizeCallback {

    /**
     * Milliseconds shown in tv_time; only the timer adds to it, 1000 per tick, and nothing shown
     * here resets it.
     */
    private var elapsedTime: Long = 0 // 记录当前录制的时间

    private lateinit var mRealtimeRecognizeText: RealtimeRecognizeText

    // 定时器
    private val timerHandler = object : Handler(Looper.getMainLooper()) {

        // Removing every pending message 101 guarantees at most one tick is queued, so repeated
        // starts cannot make the clock run faster.
        fun stopTimer() {
            removeMessages(101)
        }

        fun startTimer() {
            stopTimer()
            // Each tick is a single delayed message rather than a repeating one; handleMessage
            // re-arms it, so one call gives one tick unless recording continues.
            sendEmptyMessageDelayed(101, 1000)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // After three ticks elapsedTime is 3000, which formatTime turns into the displayed
            // duration.
            elapsedTime += 1000
            findViewById<TextView>(R.id.tv_time).text = MediaUtils.formatTime(elapsedTime, true)

            // The next tick is queued only while iv_pause is selected (recording), so pausing lets
            // the clock stop after the tick already in flight.
            if (findViewById<ImageView>(R.id.iv_pause).isSelected) {
                startTimer()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_toolbox_text_realtime
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("实时录音转文字")

        // 返回键
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curTime = System.currentTimeMillis()
                // Ignores a second tap within 200 ms of the last accepted one; a rejected tap does
                // not update lastClickTime, so taps at 1000, 1150 and 1250 ms accept the first and
                // third. Checkable views are never throttled.
                if (curTime - view.lastClickTime > 200 || view is Checkable) {
                    view.lastClickTime = curTime
                    doOnBackPressed()
                }
            }
        })

        mRealtimeRecognizeText = RealtimeRecognizeText(mContext)
        mRealtimeRecognizeText.setRecognizeCallback(this)

        // 切换模式按钮
        findViewById<QMUIAlphaTextView>(R.id.qtv_mode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curTime = System.currentTimeMillis()
                if (curTime - view.lastClickTime > 200 || view is Checkable) {
                    view.lastClickTime = curTime
                    showModeDialog()
                }
            }
        })

        // 中间录音按钮
        findViewById<QMUIAlphaImageButton>(R.id.qib_record).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curTime = System.currentTimeMillis()
                if (curTime - view.lastClickTime > 200 || view is Checkable) {
                    view.lastClickTime = curTime
                    // Recording only proceeds from onGranted; the ad shown there leads to
                    // onAdClosed, which is where recognition actually starts.
                    PermissionUtils.requestPermissions(this@TextRealtimeActivity, "用于录制和保存音频",
                        object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                showAdForKey("TextRealtimeActivity")
                            }
                        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        })

        // 中间暂停按钮
        findViewById<ImageView>(R.id.iv_pause).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curTime = System.currentTimeMillis()
                if (curTime - view.lastClickTime > 200 || view is Checkable) {
                    view.lastClickTime = curTime
                    // Flips the recording flag first, so the branch below reads the new state:
                    // selected means recording was just resumed, unselected means it was just
                    // paused.
                    findViewById<ImageView>(R.id.iv_pause).isSelected = !findViewById<ImageView>(R.id.iv_pause).isSelected
                    findViewById<TextView>(R.id.tv_record_tip).text =
                        if (findViewById<ImageView>(R.id.iv_pause).isSelected) {
                            // The tip text describes the next tap, so resuming shows the pause
                            // hint and pausing shows the resume hint.
                            mRealtimeRecognizeText.startRecognize()
                            "点击按钮暂停"
                        } else {
                            mRealtimeRecognizeText.stopRecognize()
                            "点击按钮恢复录音"
                        }
                }
            }
        })

        // 复制文字按钮
        findViewById<QMUIAlphaTextView>(R.id.qtv_copy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curTime = System.currentTimeMillis()
                if (curTime - view.lastClickTime > 200 || view is Checkable) {
                    view.lastClickTime = curTime

                    val copyText = findViewById<TextView>(R.id.tv_content).text.toString()
                    // Reads the visible transcript, so the copied text is whatever the last
                    // callback drew, including any unfinished segment.
                    if (copyText.isEmpty()) {
                        showMessage("无可复制文字")
                    } else {
                        App.instance.copyToClipboard(copyText)
                        showDelayedMessage("文字已复制到剪切板")
                    }
                }
            }
        })

        findViewById<TextView>(R.id.tv_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Uses INVISIBLE rather than GONE so the copy button keeps its layout space while
                // the transcript is empty.
                findViewById<QMUIAlphaTextView>(R.id.qtv_copy).visibility = if (
                    findViewById<TextView>(R.id.tv_content).length() > 0) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    override fun doOnBackPressed() {
        // cl_record becomes visible only in onRecordStart, so the discard prompt appears only once
        // recording has begun. Dialog event 1 is the confirming choice.
        if (findViewById<ConstraintLayout>(R.id.cl_record).visibility == View.VISIBLE) {
            MsgDialog(mContext, "是否退出该页面，当前已录制的音频不会保存哦？", event = {
                if (it == 1) {
                    // cancelRecognize runs before leaving so the recognizer is stopped even though
                    // the recorded audio is discarded.
                    mRealtimeRecognizeText.cancelRecognize()
                    super.doOnBackPressed()
                }
            }).show()
        } else {
            super.doOnBackPressed()
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        FuncSwitchUtils.countFuncUse("TextRealtimeActivity")
        // Starting recognition here, not in the permission callback, ties each recording to a
        // finished ad and counts one use of the feature per start.
        mRealtimeRecognizeText.startRecognize()
    }

    override fun onRecordStart() {
        println("onStartRecord")
        // Swaps the idle panel for the recording panel and marks iv_pause selected, so the timer's
        // re-arm check and the save guard see the recording state.
        findViewById<LinearLayout>(R.id.ll_record).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_record).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_pause).isSelected = true

        // Clears right-side buttons before adding "保存", so repeated record starts leave a single
        // save button.
        findViewById<QMUITopBarLayout>(R.id.topBar).removeAllRightViews()
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("保存", R.id.top_bar_right_text).
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curTime = System.currentTimeMillis()
                if (curTime - view.lastClickTime > 200 || view is Checkable) {
                    view.lastClickTime = curTime
                    // Saving is refused while recording; the user must pause first, so the merged
                    // audio is not taken mid-recording.
                    if (findViewById<ImageView>(R.id.iv_pause).isSelected) {
                        showMessage("正在录制中，请先暂停后操作")
                    } else {
                        saveRecordAudio()
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_audio_wave).visibility = View.INVISIBLE
        findViewById<AudioVisualizer>(R.id.audio_visualize).show()
        // The timer starts from the recorder's start callback, so elapsedTime measures recording,
        // not the time spent on permission or the ad.
        timerHandler.startTimer()
    }

    override fun onSegmentEnd() {
        // Rebuilds the whole transcript on each callback: finished content first, then every
        // segment's text in the map's iteration order. With contentString "A" and segments "B",
        // "C" the view shows "ABC".
        findViewById<TextView>(R.id.tv_content).text = mRealtimeRecognizeText.contentString
        mRealtimeRecognizeText.segmentTexts.values.forEach {
            findViewById<TextView>(R.id.tv_content).append(it)   // 追加各分段的识别文字
        }
        findViewById<ScrollView>(R.id.scroll_view).fullScroll(ScrollView.FOCUS_DOWN) // 滑动到最下方
    }

    override fun onText(result: String) {
        findViewById<TextView>(R.id.tv_content).text = mRealtimeRecognizeText.contentString
        mRealtimeRecognizeText.segmentTexts.values.forEach {
            findViewById<TextView>(R.id.tv_content).append(it)   // 追加各分段的识别文字
        }
        // The in-progress result is appended last and replaced on the next call, so with the
        // example above and result "D" the view shows "ABCD".
        findViewById<TextView>(R.id.tv_content).append(result) // 显示当前识别的文字

        findViewById<ScrollView>(R.id.scroll_view).fullScroll(ScrollView.FOCUS_DOWN) // 滑动到最下方
    }

    override fun onAudioData(audioDatas: ShortArray) {
        findViewById<AudioVisualizer>(R.id.audio_visualize).setAudioShortArray(audioDatas)
    }

    override fun onRecordStop() { println("onStopRecord") }

    // 实时录音转文字 - 录音中识别结果回调
    override fun onSuccess() {
        // Shows contentString alone, without segment texts or a pending result.
        findViewById<TextView>(R.id.tv_content).text = mRealtimeRecognizeText.contentString
        findViewById<ScrollView>(R.id.scroll_view).fullScroll(ScrollView.FOCUS_DOWN) // 滑动到最下方
    }

    override fun onDestroy() {
        // The timer is stopped before the recognizer's cache is cleared, so no queued tick touches
        // the views after destruction begins.
        timerHandler.stopTimer()
        mRealtimeRecognizeText.clearCache()
        super.onDestroy()
    }

    private var mModeDialog: RecordingModeDialog? = null // 模式选择弹窗

    // 弹出模式选择弹窗
    private fun showModeDialog() {
        // The dialog is built once and reused; later taps only re-show it if it is not already
        // visible.
        mModeDialog?.let {
            if (!it.isShowing) it.show()
            return
        }

        mModeDialog = RecordingModeDialog(mContext) {
            // The selection callback writes the chosen mode's label into the mode button.
            findViewById<QMUIAlphaTextView>(R.id.qtv_mode).text = it.mode
        }
        mModeDialog?.show()
    }

    // 保存录音
    private fun saveRecordAudio() {
        // Blocks input while the merge and uploads run; each path below ends by dismissing it,
        // either directly or through showDelayedFinish.
        showNonCancelableProgress()

        // The progress dialog shown before this call is dismissed by showDelayedFinish, or on the
        // failure branch before its toast.
        mRealtimeRecognizeText.mergeRecordedAudio { suc: Boolean, savePath: String ->
            if (suc) {
                val userId = UserSession.instance.userId
                // The substring keeps the leading slash, so "/a/b/rec.wav" gives "/rec.wav" and
                // the cloud key becomes "<userId>/realtime/rec.wav".
                val fileName = savePath.substring(savePath.lastIndexOf("/"))

                // uploadSuccess hands over the audio's FileModel, which uploadResult needs to
                // build the combined cloud record; saveSuccess closes the screen with its message.
                UploadUtils.uploadFile("${userId}/realtime$fileName", savePath,
                    ThisUtils.EnumFileType.TYPE_RECORD_AUDIO.fileKey, saveSuccess = { msg, _ ->
                        showDelayedFinish(msg)
                    }, uploadSuccess = {
                        // 上传为文本文件
                        uploadResult(it)
                    }, owner = this)
            } else {
                dismissProgressDialogs()
                showToast("保存失败")
            }
        }
    }

    // 将识别的文字保存为文本文件并上传
    private fun uploadResult(audioModel: FileModel) {
        // The transcript file name is "转文字" plus a timestamp, saved as .txt under the app's save
        // path.
        val timeString = FileUtils.generateTimeStampName()
        val fileName = "转文字$timeString"
        val filePath = "${App.instance.savePath}/$fileName.txt"
        // Reads the transcript on the main thread before the background work, since views must not
        // be touched from the io scheduler.
        val content = findViewById<TextView>(R.id.tv_content).text.toString()
        // Captured because inside the OssCallback object below, this refers to the callback, not
        // the activity.
        val activity = this

        // Writes the file on an io thread, and emits its success flag once to the main-thread
        // subscriber, which then chooses between uploading and failing.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter: ObservableEmitter<Boolean> ->
            // 将转录的文字内容写入到文件中
            val suc = FileUtils.writeText(filePath, SpeakerTextFormatter.
            wrapContentAsJson(content))

            // 通知媒体库
            if (suc) {
                // The media scan runs only after a successful write, so a failed write never adds
                // a missing file to the library.
                MediaUtils.scanFile(mContext, filePath)
            }

            emitter.onNext(suc)
            emitter.onComplete()
        }).subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe { suc: Boolean ->
            if (suc) {
                // 文本存储成功
                val userId = UserSession.instance.userId
                // The cloud key reuses the audio's "<userId>/realtime/" folder with the
                // transcript's base name.
                val cloudPath = "$userId/realtime/$fileName"
                // 上传OSS
                OssManager.getInstance().uploadFile(cloudPath,
                    filePath, object : OssCallback {
                    override fun onFailure(filePath: String) {
                        // On upload failure the .txt stays on disk, so the message reports a local
                        // save and the screen still closes.
                        showDelayedFinish("保存到文件中心失败，已保存到本地")
                    }

                    override fun onSuccess() {
                        val model = FileModel()
                        // One cloud record covers both files: its size is the audio size plus the
                        // text file's size, it keeps the audio's id and name, and coverFileId
                        // points to the transcript's cloud key.
                        model.size = audioModel.size + FileUtils.getFileSizeByPath(filePath)
                        model.fileId = audioModel.fileId
                        model.fileName = audioModel.fileName
                        model.cloudFileType = ThisUtils.EnumFileType.TYPE_TEXT.fileKey
                        model.cloudFileTypeBefore = ThisUtils.
                        EnumFileType.TYPE_REAL_TIME_TEXT.fileKey
                        model.coverFileId = cloudPath
                        UploadUtils.addCloudFile(activity, model) { msg, _ ->
                            showDelayedFinish(msg)
                        }
                    }
                })
            } else {
                // Reached when writing the .txt fails; the audio upload has already succeeded by
                // this point.
                showDelayedFinish("保存结果到本地失败")
            }
        }
    }

    private fun showDelayedFinish(msg: String) {
        // The 500 ms delay goes through the inherited handler; it then dismisses the progress
        // dialog, shows the message and finishes the activity, which ends every save path after a
        // successful merge.
        handler.postDelayed({
            dismissProgressDialogs()
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
            finish()
        }, 500)
    }
}
