/*
 * Trims the audio of a picked media item, either by keeping a selected range or by removing it,
 * and then saves and uploads the result. Crop and delete each run an FFmpeg command that writes a
 * new mp3 and records its path in sourcePath; the player and the crop controls are then rebuilt on
 * that file, so edits stack. Saving first shows an ad, and onAdClosed continues into prepareAudio.
 * prepareAudio copies the latest edit, or extracts the full audio track if nothing was edited, and
 * uploadExtractedAudio uploads it and closes the screen.
 */
package com.multi.type.rcd.activity.toolbox

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseToolboxActivity
import com.multi.type.rcd.util.FuncSwitchUtils
import com.multi.type.rcd.util.ThisUtils
import com.multi.type.rcd.util.UploadUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import app.login.onepass.UserSession
import app.util.FileUtils
import app.util.click.singleClick
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.microshow.rxffmpeg.RxFFmpegCommandList
import java.io.File

class AudioActivity : BaseToolboxActivity() {
    /**
     * Path of the latest edited file. It stays empty until a crop or delete succeeds, and while it
     * is empty every operation reads the original media path instead.
     */
    var sourcePath: String = ""

    companion object {
        /**
         * With a null context nothing happens; the model travels in the "media_model" extra.
         */
        fun start(context: Context?, mediaModel: MediaModel) {
            context?.let {
                val intent = Intent(it, AudioActivity::class.java).apply {
                    putExtra("media_model", mediaModel)
                }
                it.startActivity(intent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_toolbox_crop
    }

    override fun init() {
        // If the media model can't be loaded, none of the buttons or player views are set up.
        if (!loadMediaModel()) {
            return
        }
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        setupTopBar(topBar)
        // The save button doesn't save directly: it shows an ad, and the save itself runs from
        // onAdClosed.
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).singleClick({
            showAdForKey("AudioActivity")
        }, 200L)
        initAudioPlay()
        initAudioCrop()
        findViewById<QMUIAlphaImageButton>(R.id.qib_crop).singleClick({
            triggerCrop()
        }, 200L)
        findViewById<QMUIAlphaImageButton>(R.id.qib_delete).singleClick({
            triggerDelete()
        }, 200L)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        FuncSwitchUtils.countFuncUse("AudioActivity")
        prepareAudio()
    }

    fun prepareAudio() {
        // An empty sourcePath means no edit was made, so the whole audio track is extracted from
        // the original media rather than copied.
        if (sourcePath.isEmpty()) {
            extractFullAudio()
            return
        }
        if (!File(sourcePath).exists()) {
            showToast("此音频无法保存，请重新选择音频裁剪")
            return
        }
        val savePath: String = App.instance.getExtractDir() + "/提取音频" + FileUtils.generateTimeStampName() + ".mp3"
        showNonCancelableProgress()
        // Copy the edited file off the main thread, then upload it on the main thread
        Observable.create<Boolean> { emitter ->
            val result = FileUtils.copyFile(sourcePath, savePath)
            if (result) {
                MediaUtils.scanFile(mContext, savePath)
            }
            emitter.onNext(result)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // On success the progress dialog stays open; only the upload's success callback
                // dismisses it.
                if (it) {
                    uploadExtractedAudio(savePath)
                } else {
                    dismissProgressDialogs()
                    showToast("此音频无法保存，请重新选择视频提取")
                }
            }
    }

    fun triggerCrop() {
        pausePlayer()
        // Times are in milliseconds, as the /1000.0 conversions in triggerDelete show.
        val cropDuration = endTime - startTime
        // The lengths are compared as formatted strings, so a selection is treated as unchanged
        // when it formats the same as the full duration.
        if (MediaUtils.formatTime((mediaPlayer?.duration ?: 0).toLong()) == MediaUtils.formatTime(cropDuration)) {
            showToast("未调节裁剪时间，无需裁剪")
            return
        }

        // The first edit reads the original media; later edits read the previous edit's output.
        val oldPath = sourcePath.ifEmpty { mMediaModel.path }
        val savePath: String = App.instance.getAudioDir() + "/" + System.currentTimeMillis() + ".mp3"
        val outVideoCommands = RxFFmpegCommandList().apply {
            append("-i")
            append(oldPath)
            append("-ss")
            append(MediaUtils.formatCmdTime(startTime, true))
            append("-t")
            append(MediaUtils.formatCmdTime(cropDuration, true))
            // The original media may contain video, so only its audio track is kept
            if (oldPath == mMediaModel.path) {
                append("-vn")
                append("-acodec")
                append("mp3")
            }
            append(savePath)
        }.build()
        runFFmpegRxJava(outVideoCommands) {
            sourcePath = savePath
            // The crop UI is reset to the kept length, which is now the whole new file.
            initAudioPlay(sourcePath, withProgressControl = false)
            initAudioCrop(cropDuration)
        }
    }

    fun triggerDelete() {
        pausePlayer()
        // Length left after removing the range; e.g. 10000 ms total with 2000–9000 selected leaves
        // 3000, allowed, while 500–9500 leaves 1000, rejected.
        val resultDuration = (mediaPlayer?.duration ?: 0) - (endTime - startTime)
        if (resultDuration <= 1200) {
            showToast("音频至少保留大于1s")
            return
        }

        val oldPath = sourcePath.ifEmpty { mMediaModel.path }
        val savePath: String = App.instance.getAudioDir() + "/" + System.currentTimeMillis() + ".mp3"
        // Drop the selected range (in seconds, as decimals) and rebuild the timestamps
        val outVideoCommands = RxFFmpegCommandList().apply {
            append("-i")
            append(oldPath)
            // The video filter is added only for the original media, because every later input is
            // an audio-only mp3 written here.
            if (oldPath == mMediaModel.path) {
                append("-vf")
                // setpts renumbers the remaining frames so the cut leaves no gap; with startTime
                // 2500 the bound is 2.5.
                append("select='not(between(t,${startTime / 1000.0},${endTime / 1000.0}))',setpts=N/FRAME_RATE/TB")
            }
            append("-af")
            // asetpts does the same for audio samples at the sample rate, closing the gap left by
            // the removed range.
            append("aselect='not(between(t,${startTime / 1000.0},${endTime / 1000.0}))',asetpts=N/SR/TB")
            append(savePath)
        }.build()
        runFFmpegRxJava(outVideoCommands) {
            sourcePath = savePath
            initAudioPlay(sourcePath, withProgressControl = false)
            initAudioCrop(resultDuration.toLong())
        }
    }

    fun extractFullAudio() {
        pausePlayer()
        val savePath: String = App.instance.getExtractDir() + "/提取音频" + FileUtils.generateTimeStampName() + ".mp3"
        val outAudioCommands = RxFFmpegCommandList().apply {
            append("-i")
            append(mMediaModel.path)
            append("-vn")
            append("-acodec")
            append("mp3")
            append(savePath)
        }.build()
        runFFmpegRxJava(outAudioCommands) {
            MediaUtils.scanFile(mContext, savePath)
            // The progress dialog opens only after FFmpeg has finished and stays up until the
            // upload succeeds.
            showNonCancelableProgress()
            uploadExtractedAudio(savePath)
        }
    }

    fun uploadExtractedAudio(path: String) {
        val uid: String = UserSession.instance.userId
        // The remote name is the file's name from its last "/" onward, slash included.
        val originFileName = path.substring(path.lastIndexOf("/"))
        // The remote key is uid, then "/extract", then the file name, e.g. "uid/extract/name.mp3".
        UploadUtils.uploadFile(
            uid + "/extract" + originFileName, path, ThisUtils.EnumFileType.TYPE_EXPORT_AUDIO.fileKey,
            owner = this,
            saveSuccess = { msg, _ ->
                handler.postDelayed({
                    dismissProgressDialogs()
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    finish()
                }, 500L)
            }
        )
    }
}
