/*
 * Each instance drives recognition for one screen. recognizeMedia or recognizeCloudFile stores the
 * params and either reuses a finished record or asks the listener to start. startRecognize uploads
 * a local file and startRecognizeFile downloads a cloud one; both lead to queryRecognizeTask,
 * which runs the ASR task on an io thread, and then saveResult and registerText finish on the main
 * thread. params, mediaPath and fileModel must be set by a recognize call before a start call,
 * because newRecord and the object key read them. The companion exposes the task query, the
 * activity and the listener to the callback objects this class hands out.
 */
package com.multi.type.rcd.util.text

import android.util.Base64
import app.kf.crypto.SpeakerTextFormatter
import app.login.onepass.UserSession
import app.util.FileUtils
import com.app.base.core.util.oss.OssCallback
import com.app.base.core.util.oss.OssManager
import com.doris.media.picker.model.MediaModel
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.entity.FileModel
import com.multi.type.rcd.entity.RecognizeTextParams
import com.multi.type.rcd.entity.RecognizeTextRecordModel
import com.multi.type.rcd.util.ThisUtils
import com.multi.type.rcd.util.UploadUtils
import com.tencentcloudapi.asr.v20190614.AsrClient
import com.tencentcloudapi.asr.v20190614.models.CreateRecTaskRequest
import com.tencentcloudapi.asr.v20190614.models.DescribeTaskStatusRequest
import com.tencentcloudapi.common.Credential
import com.tencentcloudapi.common.profile.ClientProfile
import com.tencentcloudapi.common.profile.HttpProfile
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.litepal.LitePal
import java.io.File

/**
 * 录音转文字: the audio goes to the cloud drive, a recognition task is created and queried at
 * Tencent Cloud ASR, the transcript is written to a txt that is uploaded as the file's cover text,
 * and the task is kept as a [RecognizeTextRecordModel], from which a later open shows it again.
 */
class RecognizeText(private val activity: BaseActivity) {

    interface RecognizeListener {
        /** [result] holds the transcript. */
        fun recognizeSuccess()

        /** A recognition was saved: the screen loads it again. */
        fun onReady()

        /** No transcript saved for this audio and these params: the screen starts one. */
        fun startRecognize()

        /**
         * onFinished defaults to onReady, so an implementation only needs onReady.
         */
        fun onFinished() = onReady()
    }

    private var listener: RecognizeListener? = null
    private var params = RecognizeTextParams()
    private var mediaPath = ""
    private var fileModel: FileModel? = null
    private var audioPath = ""

    /**
     * result is replaced only by newRecord or by a saved record, and the listener reads it after
     * recognizeSuccess.
     */
    var result = RecognizeTextRecordModel()
        private set

    fun setListener(listener: RecognizeListener) {
        this.listener = listener
    }

    fun recognizeMedia(mediaModel: MediaModel, params: RecognizeTextParams) {
        this.params = params
        mediaPath = mediaModel.path
        // A local pick is matched to its record by path.
        showSavedOrStart { it.path == mediaPath }
    }

    fun recognizeCloudFile(fileModel: FileModel?, params: RecognizeTextParams) {
        // A null file returns at once and the listener is not called.
        if (fileModel == null) return
        this.params = params
        this.fileModel = fileModel
        // A cloud file is matched by objectKey, which startRecognizeFile sets to the fileId.
        showSavedOrStart { it.objectKey == fileModel.fileId }
    }

    private fun showSavedOrStart(sameAudio: (RecognizeTextRecordModel) -> Boolean) {
        // A record is reused only when it is finished (status 2) and belongs to the same audio,
        // the same user and the same engine, diarization and speaker number. Changing any of these
        // starts a new recognition; among several matches, the last one findAll returns is taken.
        val saved = LitePal.findAll(RecognizeTextRecordModel::class.java).lastOrNull {
            it.status == 2 && sameAudio(it) && it.userId == UserSession.instance.userId &&
                    it.engineModelType == params.engineModelType &&
                    it.speakerDiarization == params.speakerDiarization && it.speakerNumber == params.speakerNumber
        }
        if (saved != null) {
            result = saved
            listener?.recognizeSuccess()
        } else {
            listener?.startRecognize()
        }
    }

    /** Uploads the local audio at path (the picked file, or its first 30 s) and recognises it. */
    fun startRecognize(path: String, duration: Long, cut30s: Boolean = false, pageType: Int = 1) {
        activity.showNonCancelableProgress()
        audioPath = path
        newRecord(duration)
        // The name comes from the picked media when there is one, so a 30 s cut keeps the original
        // name. For example, mediaPath "/sdcard/a.mp3" gives the key
        // "<userId>/text/<millis>_a.mp3".
        val name = File(mediaPath.ifEmpty { path }).name
        result.objectKey = "${UserSession.instance.userId}/text/${System.currentTimeMillis()}_$name"
        UploadUtils.uploadFile(
            result.objectKey, path, ThisUtils.EnumFileType.TYPE_AUDIO.fileKey,
            owner = activity, saveSuccess = UploadAudioCallback(this),
            uploadSuccess = {
                activity.runOnUiThread {
                    // The uploaded cloud file is kept so that registerText can attach the
                    // transcript to it.
                    fileModel = it
                    UploadUtils.addCloudFile(activity, it, UploadAudioCallback(this))
                }
            }
        )
    }

    /** Recognises a file of the cloud drive: its audio is fetched first. */
    fun startRecognizeFile(fileId: String, pageType: Int = 1) {
        activity.showNonCancelableProgress()
        // The audio is cached under the last segment of the fileId. For example,
        // "u1/text/123_a.mp3" maps to cachePath/123_a.mp3; when that file already exists, the
        // download is skipped.
        audioPath = App.instance.cachePath + "/" + fileId.substring(fileId.lastIndexOf("/") + 1)
        // The duration of a cloud file is not known here, so the record gets 0.
        newRecord(0)
        result.objectKey = fileId
        if (File(audioPath).exists()) {
            queryRecognizeTask()
            return
        }
        OssManager.getInstance().downloadFile(fileId, audioPath, object : OssCallback {
            override fun onSuccess() {
                activity.runOnUiThread { queryRecognizeTask() }
            }

            override fun onFailure(message: String) {
                activity.runOnUiThread { fail("音频加载失败") }
            }
        })
    }

    private fun newRecord(duration: Long) {
        result = RecognizeTextRecordModel().apply {
            path = mediaPath.ifEmpty { audioPath }
            this.duration = duration
            size = File(audioPath).length()
            userId = UserSession.instance.userId
            engineModelType = params.engineModelType
            speakerDiarization = params.speakerDiarization
            speakerNumber = params.speakerNumber
        }
    }

    /** Creates the task for the audio, waits for its result, then saves and uploads the text. */
    private fun queryRecognizeTask() {
        // The record is captured so that the task keeps writing to it even if a later newRecord
        // replaces result.
        val record = result
        Observable.fromCallable {
            // The service's address (asr_endpoint): protocol and host[:port]
            val url = activity.getString(R.string.asr_endpoint)
            val http = HttpProfile().apply { protocol = url.substringBefore("//") + "//"; endpoint = url.substringAfter("//") }
            val client = AsrClient(Credential("YOUR_SECRET_ID", "YOUR_SECRET_KEY"), "ap-shanghai", ClientProfile().apply { httpProfile = http })
            val request = CreateRecTaskRequest().apply {
                engineModelType = record.engineModelType
                setChannelNum(1L)
                setResTextFormat(0L)
                sourceType = 1L
                // The whole audio file is read into memory and sent inline as Base64.
                data = Base64.encodeToString(File(audioPath).readBytes(), Base64.NO_WRAP)
                speakerDiarization = record.speakerDiarization.toLong()
                setSpeakerNumber(record.speakerNumber.toLong())
            }
            record.taskId = client.CreateRecTask(request).data.taskId
            // Status 1 is saved before polling, so a record exists while the task runs;
            // showSavedOrStart reuses only status 2.
            record.status = 1
            record.save()
            val query = DescribeTaskStatusRequest().apply { taskId = record.taskId }
            var status = client.DescribeTaskStatus(query).data
            // The task is polled every 500 ms while its status is below 2.
            while (status.status < 2) {
                Thread.sleep(500)
                status = client.DescribeTaskStatus(query).data
            }
            // Any final status other than 2 becomes an error carrying the service's errorMsg,
            // which reaches fail.
            if (status.status != 2L) throw Exception(status.errorMsg)
            status.result
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ text -> saveResult(text) }, { fail("识别失败：${it.message}") })
    }

    private fun saveResult(text: String) {
        val name = File(result.path).nameWithoutExtension
        result.text = text
        // The text key combines a timestamp with the audio's name, so repeated recognitions of one
        // audio get separate text files.
        result.objectKeyTxt = "${UserSession.instance.userId}/text/转文字${FileUtils.generateTimeStampName()}_$name.txt"
        result.status = 2
        result.save()
        val txtPath = SpeakerTextFormatter.buildStoragePath(result.objectKeyTxt, ".txt")
        // The transcript is written locally as JSON before the upload, and the same local file is
        // what gets uploaded.
        FileUtils.writeText(txtPath, SpeakerTextFormatter.transcriptToJson(text))
        UploadUtils.uploadFile(
            result.objectKeyTxt, txtPath, owner = activity,
            saveSuccess = { msg, code -> activity.runOnUiThread { UploadResultCallback(this).invoke(msg, code) } },
            uploadSuccess = { txt -> activity.runOnUiThread { registerText(txt) } }
        )
    }

    /** The audio's cloud file gets the uploaded text as its cover and becomes a text file (3). */
    private fun registerText(txt: FileModel) {
        val file = fileModel
        if (file == null) {
            // Without a cloud file to attach to, the flow ends with code 1 and a saved-locally
            // message.
            UploadResultCallback(this).invoke("文字已保存到本地", 1)
        } else {
            file.coverFileId = result.objectKeyTxt
            // The text's size is added to the audio file's size.
            file.size += txt.size
            if (file.cloudFileType != ThisUtils.EnumFileType.TYPE_TEXT.fileKey) {
                // The type before the change is recorded only when the file is not yet a text
                // file, so a second recognition does not overwrite it with the text type.
                file.cloudFileTypeBefore = file.cloudFileType
            }
            file.cloudFileType = ThisUtils.EnumFileType.TYPE_TEXT.fileKey
            UploadUtils.addCloudFile(activity, file, UploadResultCallback(this))
        }
    }

    private fun fail(msg: String) {
        // On a failure the progress is dismissed and a toast is shown; the listener is not told.
        activity.dismissProgressDialogs()
        activity.showToast(msg)
    }

    companion object {
        @JvmStatic
        fun queryRecognizeTaskOf(recognizeText: RecognizeText) = recognizeText.queryRecognizeTask()

        @JvmStatic
        fun getActivity(recognizeText: RecognizeText): BaseActivity = recognizeText.activity

        @JvmStatic
        fun getListener(recognizeText: RecognizeText): RecognizeListener? = recognizeText.listener
    }
}
