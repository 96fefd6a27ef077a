/*
 * Lets the user trim a picked audio file with ffmpeg, either keeping only the selected range or
 * cutting it out, and then save the result. Each edit writes a new cache file, points mPath at it
 * and reloads the player and range selector, so later edits apply to the previous result. The save
 * button calls showAdForKey, and saving runs only from onAdClosed: it copies the latest mPath into
 * the save folder, has the media scanner pick it up, uploads it and closes the activity.
 */
package com.multi.type.rcd.activity.toolbox

import android.content.Context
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
import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_toolbox_crop.*
import org.jetbrains.anko.startActivity
import java.io.File

class CropActivity : BaseToolboxActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_toolbox_crop
    }

    private lateinit var mPath: String
    override fun init() {
        // When loadMediaModel returns false, init stops here and nothing else is set up.
        if (!loadMediaModel()) return
        setupTopBar(topBar)
        topBar.addRightTextButton("保存", R.id.top_bar_right_text).singleClick({
            showAdForKey("CropActivity")
        })
        initAudioPlay()
        initAudioCrop()
        // mPath starts as the picked file's path; doSave treats it still being equal to
        // mMediaModel.path as "nothing edited yet".
        mPath = mMediaModel.path

        qib_crop.singleClick({
            doCrop()
        })
        qib_delete.singleClick({
            doDelete()
        })
    }

    //裁剪
    private fun doCrop() {
        pausePlayer()
        val duration = endTime - startTime
        // The selection and the full length are compared as formatted strings, so a difference
        // that the format does not show counts as no change.
        if (MediaUtils.formatTime((mediaPlayer?.duration ?: 0).toLong()) == MediaUtils.formatTime(duration)) {
            showMessage("未调节裁剪时间，无需裁剪")
            return
        }
        // Output goes to the cache under a millisecond timestamp and keeps the file name's
        // extension, so ffmpeg picks the same container; a name without one gets ".mp3".
        val savePath = App.instance.cachePath + "/" + System.currentTimeMillis() + "." + File(mPath).extension.ifEmpty { "mp3" }
        println("mPath=" + mPath)
        println("savePath=" + savePath)
        var cmd = RxFFmpegCommandList()
        cmd.append("-i")
        //设置源路径
        cmd.append(mPath)
        // -ss and -t follow the input, so ffmpeg reads from the start and drops audio before the
        // cut; for example, start 2000 ms and end 5000 ms keep a 3 s span from 2 s.
        cmd.append("-ss")
        cmd.append(MediaUtils.formatCmdTime(startTime, true))
        cmd.append("-t")
        cmd.append(MediaUtils.formatCmdTime(duration, true))
        cmd.append(savePath)

        runFFmpegRxJava(cmd.build()) {
            // Runs only once ffmpeg succeeds; the range selector is reset to the new file's
            // length.
            mPath = savePath
            initAudioPlay(mPath, false)
            initAudioCrop(duration)
        }
    }

    //删除
    private fun doDelete() {
        pausePlayer()
        // The kept length is the total minus the selection; for example, a 10000 ms file with
        // 3000–9500 selected keeps 3500 ms, and at most 1200 ms is refused.
        val duration = (mediaPlayer?.duration ?: 0) - (endTime - startTime)
        if (duration <= 1200) {
            showMessage("音频至少保留大于1s")
            return
        }
        val savePath = App.instance.cachePath + "/" + System.currentTimeMillis() + "." + File(mPath).extension.ifEmpty { "mp3" }
        var cmd = RxFFmpegCommandList()
        cmd.apply {
            append("-i")
            append(mPath)
            // Milliseconds become seconds for the filter, so 2500 turns into 2.5, and ffmpeg's
            // between counts both ends as inside the cut.
            append("-af")
            //去掉选中区间的音频，并重排时间戳
            append(
                "aselect='not(between(t," + startTime / 1000.0 + "," + endTime / 1000.0 + "))',asetpts=N/SR/TB"
            )
            append(savePath)
        }

        runFFmpegRxJava(cmd.build()) {
            mPath = savePath
            initAudioPlay(mPath, false)
            initAudioCrop(duration.toLong())
        }
    }

    /**
     * Records one use of this function before saving.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        FuncSwitchUtils.countFuncUse("CropActivity")
        doSave()
    }

    //保存
    private fun doSave() {
        pausePlayer()
        if (mMediaModel.path == mPath) {
            showMessage("未裁剪音频，无需保存")
            return
        }
        // The cache copy may have been removed since the edit.
        if (!File(mPath).exists()) {
            showMessage("此音频无法保存，请重新选择音频裁剪")
            return
        }
        val savePath = App.instance.savePath + "/裁剪音频" + FileUtils.generateTimeStampName() + "." + File(mPath).extension.ifEmpty { "mp3" }
        showNonCancelableProgress()
        // The copy runs on the io scheduler and its result is handled on the main thread; the
        // media scan happens only after a successful copy.
        Observable.create<Boolean> {
            val success = FileUtils.copyFile(mPath, savePath)
            success.let { if (it) MediaUtils.scanFile(mActivity, savePath) }
            it.onNext(success)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it) {
                    // The remote name is the user id, then "/crop", then the file name with its
                    // leading slash. The callback always closes the activity after 500 ms and
                    // shows the message it was given.
                    UploadUtils.uploadFile(
                        UserSession.instance.userId + "/crop" + savePath.substring(savePath.lastIndexOf("/")),
                        savePath,
                        ThisUtils.EnumFileType.TYPE_CROP_AUDIO.fileKey,
                        "", this, {msg, _ ->
                            handler.postDelayed({
                                dismissProgressDialogs()
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                                finish()
                            }, 500)
                        }
                    )
                } else {
                    showMessage("此音频无法保存，请重新选择音频裁剪")
                }
            }

    }

    companion object {

        fun start(
            context: Context?,
            mediaModel: MediaModel
        ) {
            // A null context starts nothing; the model goes into the intent under the key
            // "media_model".
            context?.startActivity<CropActivity>(
                "media_model" to mediaModel
            )
        }

    }
}
