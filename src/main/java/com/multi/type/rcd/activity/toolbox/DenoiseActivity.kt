/*
 * Removes noise from one picked audio file and saves the result. init stops early when
 * loadMediaModel fails; otherwise it sets up the player and the two buttons. The denoise button
 * runs ffmpeg's afftdn filter into a cache file and switches the player to that file. The save
 * button first shows an ad. Only onAdClosed continues: it counts the use, then doSave copies the
 * cache file into the save folder on an IO thread and uploads it to the user's cloud folder.
 * denoisedPath is the state shared by the two paths, and it stays empty until a denoise has
 * finished.
 */
package com.multi.type.rcd.activity.toolbox

import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.login.onepass.UserSession
import app.util.FileUtils
import app.util.click.singleClick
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
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

/**
 * 音频降噪: plays the picked audio, takes the noise out of it with ffmpeg (the player then plays
 * the result) and saves the result to the file centre as an 音频降噪 file.
 */
class DenoiseActivity : BaseToolboxActivity() {
    /**
     * The cache path of the latest denoised file. A new run replaces it, and earlier cache files
     * stay on disk.
     */
    private var denoisedPath = ""

    companion object {
        fun start(context: Context?, mediaModel: MediaModel) {
            context?.startActivity(Intent(context, DenoiseActivity::class.java).putExtra("media_model", mediaModel))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_toolbox_denoise

    override fun init() {
        // Without a media model, none of the views below are wired.
        if (!loadMediaModel()) return
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        setupTopBar(topBar)
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).singleClick({
            // Saving waits for the ad: the work continues in onAdClosed, not here.
            showAdForKey("DenoiseActivity")
        })
        initAudioPlay()
        findViewById<QMUIAlphaImageButton>(R.id.qib_denoise).singleClick({
            doDenoise()
        })
    }

    private fun doDenoise() {
        pausePlayer()
        val path = mMediaModel.path
        // The result keeps the source extension, so ffmpeg writes the same container; a name
        // without one gets ".mp3", as ffmpeg needs an extension to choose the output format.
        val savePath = App.instance.cachePath + "/" + System.currentTimeMillis() + "." + File(path).extension.ifEmpty { "mp3" }
        val cmd = RxFFmpegCommandList().apply {
            append("-i")
            append(path)
            append("-af")
            // afftdn is ffmpeg's FFT denoiser. nf sets the noise floor it assumes, in dB.
            append("afftdn=nf=-25")
            append(savePath)
        }
        runFFmpegRxJava(cmd.build()) {
            // denoisedPath changes only in this callback. A save made before it runs therefore
            // finds the path empty and stops.
            denoisedPath = savePath
            initAudioPlay(denoisedPath, false)
            showSuccessTip("降噪完成")
        }
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // The use is counted before the copy, so it is counted even when the copy then fails.
        FuncSwitchUtils.countFuncUse("DenoiseActivity")
        doSave()
    }

    private fun doSave() {
        pausePlayer()
        // Both cases are caught: nothing denoised yet, and a cache file that has since
        // disappeared.
        if (denoisedPath.isEmpty() || !File(denoisedPath).exists()) {
            showMessage("未降噪音频，无需保存")
            return
        }
        // The extension is taken from the cache name, which always has one. For example,
        // "<cache>/123.m4a" is saved as "<save>/音频降噪<timestamp>.m4a".
        val savePath = App.instance.savePath + "/音频降噪" + FileUtils.generateTimeStampName() +
                denoisedPath.substring(denoisedPath.lastIndexOf("."))
        showNonCancelableProgress()
        // The copy runs on an IO thread, and its result is delivered on the main thread.
        Observable.create<Boolean> {
            val success = FileUtils.copyFile(denoisedPath, savePath)
            // Only a successful copy is scanned, so media apps list the new file.
            if (success) MediaUtils.scanFile(this, savePath)
            it.onNext(success)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it) {
                    // The key keeps the slash from substring. For user "42", the file
                    // "…/音频降噪X.m4a" goes to "42/denoise/音频降噪X.m4a".
                    UploadUtils.uploadFile(
                        UserSession.instance.userId + "/denoise" + savePath.substring(savePath.lastIndexOf("/")),
                        savePath, ThisUtils.EnumFileType.TYPE_DENOISE.fileKey, owner = this,
                        saveSuccess = { msg, _ ->
                            handler.postDelayed({
                                // The progress dialog stays up through the upload and closes 500
                                // ms after saveSuccess, just before the screen finishes.
                                dismissProgressDialogs()
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                                finish()
                            }, 500)
                        }
                    )
                } else {
                    dismissProgressDialogs()
                    // A failed copy leaves no upload and keeps the screen open so the user can try
                    // again.
                    showMessage("此音频无法保存，请重新选择音频降噪")
                }
            }
    }
}
