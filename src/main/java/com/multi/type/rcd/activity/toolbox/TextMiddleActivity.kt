/*
 * Acts on one file: a cloud file (fileModel), a local audio file (mediaModel), or both, read from
 * the intent. Each action button gets a listener object built with this activity, and those
 * objects call back the public methods and bridges here. Most actions pass through
 * requestStoragePermission: a local path comes from the local audio or from saveOssFile's
 * download, and a (code, path-or-message) callback receives the result. saveOssFile reuses a file
 * already at the target path. Delete, rename and upload call the backend, and on success set
 * FileFragment.refreshEvent so the file centre reloads.
 */
package com.multi.type.rcd.activity.toolbox

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import app.kf.crypto.SpeakerTextFormatter
import app.login.onepass.UserSession
import com.app.base.core.util.oss.OssCallback
import com.app.base.core.util.oss.OssManager
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.entity.FileListModel
import com.multi.type.rcd.entity.FileModel
import com.multi.type.rcd.entity.Params
import com.multi.type.rcd.entity.RecognizeTextParams
import com.multi.type.rcd.entity.RecognizeTextRecordModel
import com.multi.type.rcd.fragment.FileFragment
import com.multi.type.rcd.util.ThisUtils
import com.multi.type.rcd.util.UploadUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.multi.type.rcd.util.PermissionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp
import java.io.File

/**
 * 文件详情：一个云端文件（或本地音频）的转文字、剪辑、分享、重命名、删除等操作入口。
 */
class TextMiddleActivity : BaseActivity() {
    /**
     * Without the renamed getter, the property's JVM getter would clash with the getFileModel()
     * function declared below.
     */
    @get:JvmName("fileModelValue")
    var fileModel: FileModel? = null
    /**
     * null when the screen shows only a cloud file; isAudioFile() is true exactly when this is
     * set.
     */
    private var mediaModel: MediaModel? = null
    /**
     * Defaults until setRecognizeParams runs; applyNewTextBridge passes whatever is set at that
     * moment.
     */
    private var recognizeParams = RecognizeTextParams()
    /**
     * Assigned in init; using it before init throws.
     */
    lateinit var mPickerMedia: ActivityResultLauncher<MediaPickerParameter>

    companion object {
        const val EXTRA_FILE_MODEL = "FileModel"

        // Returns the intent without starting it. It carries only the FileModel, so a screen
        // started from it has no mediaModel.
        fun start(context: Context, item: FileModel): Intent =
            Intent(context, TextMiddleActivity::class.java).putExtra(EXTRA_FILE_MODEL, item)

        fun getFileModel(activity: TextMiddleActivity): FileModel? = activity.fileModel
        fun getActivityContext(activity: TextMiddleActivity): Context = activity
        fun getAppContext(activity: TextMiddleActivity): Context = activity.applicationContext
        fun refreshViewsBridge(activity: TextMiddleActivity) = activity.refreshViews()
        // copyText is private, so outside classes reach it only through this bridge.
        fun copyContentBridge(activity: TextMiddleActivity, objectKey: String) = activity.copyText(objectKey)
        fun convertJsonTxt2ShowTxtBridge(activity: TextMiddleActivity, objectKey: String, path: String) {
            // The conversion runs on the IO dispatcher in the activity's lifecycleScope, so it is
            // cancelled when the activity is destroyed.
            activity.lifecycleScope.launch(Dispatchers.IO) { convertJsonTxt2ShowTxt(path, objectKey, activity) }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_text_middle

    override fun init() {
        fileModel = getParcelableExtra(EXTRA_FILE_MODEL)
        mediaModel = getParcelableExtra(Params.mediaModel)
        // The picked video goes to the extraction screen.
        mPickerMedia = registerForActivityResult(MediaPickerContract()) {
            // Only an actual pick goes on; its first media is handed to AudioActivity.
            if (it.isPicker) AudioActivity.start(this, it.first)
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        listen(R.id.tvAudioChangeText) { v -> AudioChangeTextClickListener(v, 200L, this) }
        listen(R.id.tvAudioCut) { v -> CutAudioClickListener(v, 200L, this) }
        listen(R.id.tvAudioExtract) { v -> ExtractAudioClickListener(v, 200L, this) }
        listen(R.id.tvAudioNoiseReduction) { v -> NoiseReductionClickListener(v, 200L, this) }
        listen(R.id.tvAudioContinue) { v -> AudioContinueClickListener(v, 200L, this) }
        listen(R.id.tvCopyText) { v -> CopyTextClickListener(v, 200L, this) }
        listen(R.id.tvShareAudio) { v -> ShareAudioClickListener(v, 200L, this) }
        listen(R.id.tvShareText) { v -> ShareTextClickListener(v, 200L, this) }
        listen(R.id.tvRename) { v -> RenameClickListener(v, 200L, this) }
        listen(R.id.tvDelete) { v -> DeleteFileClickListener(v, 200L, this) }
        listen(R.id.tv_save) { v -> SaveFileClickListener(v, 200L, this) }
        findViewById<View>(R.id.tvReadText).setOnClickListener { TextOperationAction(this).invoke() }
        findViewById<View>(R.id.tvUpload).setOnClickListener {
            // The name is prefilled from the local audio. The button is visible only when
            // mediaModel is set, so getMediaModelOf() has a value here.
            app.ui.dialog.RenameDialog(this, title = "上传到文件中心", content = getMediaModelOf().name, positiveText = "上传",
                event = UploadNameValidator(this)).show()
        }
        refreshViews()
    }

    /**
     * Builds the listener from its own view, so each listener object knows the view it is bound
     * to.
     */
    private fun listen(id: Int, listener: (View) -> View.OnClickListener) {
        val view = findViewById<View>(id)
        view.setOnClickListener(listener(view))
    }

    fun getFileModel(): FileModel? = fileModel
    fun getContextOf(): Context = this
    /**
     * Throws when mediaModel is null; callers check isAudioFile() first or act on views shown only
     * for audio.
     */
    fun getMediaModelOf(): MediaModel = mediaModel!!
    fun isAudioFile(): Boolean = mediaModel != null

    /** Shows the file's name and whether it already has its text. */
    fun refreshViews() {
        // The title falls back from the cloud name to the local name, and finally to "".
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(fileModel?.fileName ?: mediaModel?.name ?: "")
        // A non-empty coverFileId marks the read-text button as selected.
        findViewById<View>(R.id.tvReadText).isSelected = !TextUtils.isEmpty(fileModel?.coverFileId)
        findViewById<View>(R.id.tvUpload).visibility = if (isAudioFile()) View.VISIBLE else View.GONE
    }

    fun showWarning(msg: String) = showWarningTip(msg)
    fun showErrorMessage(msg: String) = showToast(msg)

    fun requestStoragePermissionBridge(reason: String, block: () -> Unit) {
        // block runs only once the storage permission is granted; a refusal never reaches it.
        PermissionUtils.requestPermissions(this, reason, { block() }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * After the storage permission, hands the local audio to callback as (1, path): a local file
     * as it is, a cloud file once downloaded; a failed download gives (0, reason).
     */
    fun requestStoragePermission(reason: String, callback: (Int, String) -> Unit) {
        requestStoragePermissionBridge(reason) {
            // A local file is used directly. A cloud file is downloaded with its fileName, so the
            // callback always receives a local path with code 1.
            if (isAudioFile()) callback(1, getMediaModelOf().path)
            else saveOssFile(fileModel!!.fileId, "", fileModel, callback)
        }
    }

    fun cutAudio(fileId: String, errorMsg: String, event: () -> Unit) {
        // event runs only when fileId matches the file shown; any other id shows errorMsg.
        if (fileId == fileModel?.fileId) event() else showMessage(errorMsg)
    }

    fun startAudioCut() = doAudioEdit("音频加载失败，无法裁剪", CropAudioCallback(this))

    fun denoiseAudio(fileId: String, errorMsg: String, event: (MediaModel) -> Unit) {
        if (fileId == fileModel?.fileId) doAudioEdit(errorMsg, event) else showMessage(errorMsg)
    }

    private fun doAudioEdit(errorMsg: String, event: (MediaModel) -> Unit) {
        // The (code, path) result reaches HavePermissionCallback, which holds errorMsg and
        // AudioEditCallback wrapping event, the code that wants a MediaModel.
        requestStoragePermission("用于保存文件以便编辑音频", HavePermissionCallback(this, errorMsg, AudioEditCallback(event)))
    }

    fun doAudioContinue(fileId: String) {
        requestStoragePermission("用于保存文件以便续录", AudioContinueCallback(this))
    }

    fun copyContent() = CopyTextAction(this).invoke()

    private fun copyText(objectKey: String) {
        // The ".txt" suffix gives the text object a local path separate from the audio's. A
        // download failure arrives as code 0 with its reason.
        saveOssFile(objectKey, ".txt") { code, msg ->
            if (code == 1) {
                lifecycleScope.launch(Dispatchers.IO) { com.multi.type.rcd.activity.toolbox.copyContent(msg, this@TextMiddleActivity) }
            } else showMessage("保存失败，无法复制，$msg")
        }
    }

    fun setRecognizeParams(params: RecognizeTextParams) {
        recognizeParams = params
    }

    fun applyNewTextBridge(from: String) {
        // Starts the text screen for this cloud file with the params last set by
        // setRecognizeParams.
        fileModel?.let { TextActivity.startFromFileWithParams(this, it, recognizeParams) }
    }

    fun saveFile() {
        fileModel?.let { saveOrShareFile(it.fileId, isShare = false, isAudio = true) }
    }

    fun saveOrShareFile(objectKey: String, suffix: String = "", isShare: Boolean, isAudio: Boolean) {
        requestStoragePermissionBridge(if (isShare) "用于保存文件到手机本地以便分享" else "用于保存文件到手机本地") {
            // The FileModel is passed only for audio, so the audio file is named after fileName,
            // while text gets a name from the key and suffix alone.
            saveOssFile(objectKey, suffix, if (isAudio) fileModel else null, SaveOrShareCallback(isAudio, isShare, this, objectKey))
        }
    }

    /**
     * Downloads the object to its local path (kept if already there) and gives (1, path) or
     * (0, reason) on the main thread.
     */
    private fun saveOssFile(objectKey: String, suffix: String = "", model: FileModel? = null, event: (Int, String) -> Unit) {
        // model is optional; without it the name part is "", so the path comes from objectKey and
        // suffix alone.
        val path = SpeakerTextFormatter.buildStoragePath(objectKey, suffix, customName = model?.fileName ?: "")
        // If the file is already at the same path, the callback runs at once, with no progress
        // dialog, no download and no media scan.
        if (File(path).exists()) {
            event(1, path)
            return
        }
        showNonCancelableProgress()
        // The callbacks may arrive off the main thread, so both hop back with runOnUiThread before
        // touching dialogs or calling event.
        OssManager.getInstance().downloadFile(objectKey, path, object : OssCallback {
            override fun onSuccess() {
                // The scan lets media apps see the downloaded file.
                MediaUtils.scanFile(applicationContext, path)
                runOnUiThread {
                    dismissProgressDialogs()
                    event(1, path)
                }
            }

            override fun onFailure(msg: String) {
                runOnUiThread {
                    dismissProgressDialogs()
                    event(0, msg)
                }
            }
        })
    }

    /** Deletes the cloud file once the user has confirmed. */
    fun deleteCloudFile() {
        val item = fileModel ?: return
        showNonCancelableProgress()
        RxHttp.postForm("api/bsCloudFile/delCloudFile")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.instance.userId)
            .add("fileId", item.fileId)
            .asParser(FileListModelCapture())
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                dismissProgressDialogs()
                // A response that parses to null counts as a failure, just like any code other
                // than 200.
                if (model?.code == 200) {
                    // As in the file centre: the local recognition records and both stored objects go too.
                    LitePal.deleteAll(RecognizeTextRecordModel::class.java, "objectKey=?", item.fileId)
                    OssManager.getInstance().deleteObject(item.fileId)
                    // The cover object is removed along with the file, as the file centre does.
                    OssManager.getInstance().deleteObject(item.coverFileId)
                    // Setting true tells the file centre to reload its list.
                    FileFragment.refreshEvent.value = true
                    showToast("删除成功")
                    finish()
                } else showToast("删除失败，请稍后重试")
            }, {
                dismissProgressDialogs()
                showToast("删除失败，请稍后重试")
            })
    }

    /** Renames the cloud file at the backend, then here and in the file centre. */
    fun renameCloudFile(newName: String) {
        val item = fileModel ?: return
        showNonCancelableProgress()
        // The rename is sent to addCloudFile with the existing fileId and the new fileName.
        RxHttp.postForm("api/bsCloudFile/addCloudFile")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.instance.userId)
            .add("fileId", item.fileId)
            .add("fileName", newName)
            .asParser(FileListTypeHolder())
            .to(RxLife.toMain(this))
            .subscribe({ model: FileListModel ->
                dismissProgressDialogs()
                if (model.code == 200) {
                    // The local name changes only after a 200 answer, so a failure keeps the old
                    // title.
                    item.fileName = newName
                    refreshViews()
                    FileFragment.refreshEvent.value = true
                    showDelayedMessage("修改成功")
                } else showToast("修改失败，请稍后重试")
            }, {
                dismissProgressDialogs()
                showToast("修改失败，请稍后重试")
            })
    }

    /** Uploads the local audio to the file centre under the given name. */
    fun uploadCloudFile(name: String) {
        val media = getMediaModelOf()
        showNonCancelableProgress()
        // The object key is userId + "/audio/" + name; for user "42" and name "a.mp3" that is
        // "42/audio/a.mp3".
        UploadUtils.uploadFile(UserSession.instance.userId + "/audio/" + name, media.path,
            ThisUtils.EnumFileType.TYPE_AUDIO.fileKey, name, this, { msg, code ->
                dismissProgressDialogs()
                // Code 0 means the upload worked; only then is the file centre told to reload. The
                // message is shown either way.
                if (code == 0) FileFragment.refreshEvent.value = true
                showToast(msg)
            })
    }
}

/** Shares the display text written at path. */
internal fun convertJsonTxt2ShowTxtBlock(path: String, activity: TextMiddleActivity) {
    // Hands the path to ShareTextAction and runs it.
    ShareTextAction(path, activity).execute()
}
