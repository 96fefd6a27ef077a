/*
 * Uploads a local recording to object storage, then registers it with the backend cloud-file API
 * and reports the outcome as a message plus a status code. uploadFile stores the file through
 * OssManager; on success it builds a FileModel and, by default, passes it to addCloudFile.
 * addCloudFile posts a form and routes the reply to handleUploadResult or onAddCloudFileError.
 * Both registration failure paths ask storage to delete the uploaded object. Codes are 0 for
 * saved, 1 for an upload failure or server rejection, and 2 for a request error.
 */
package com.multi.type.rcd.util

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import app.login.onepass.UserSession
import app.util.FileUtils
import com.app.base.core.util.oss.OssCallback
import com.app.base.core.util.oss.OssManager
import com.multi.type.rcd.entity.FileListModel
import com.multi.type.rcd.entity.FileModel
import com.multi.type.rcd.fragment.FileFragment
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

object UploadUtils {
    /**
     * uploadSuccess defaults to registering the model through addCloudFile, which can reuse owner
     * and saveSuccess because a default may read earlier parameters; a custom uploadSuccess skips
     * that registration unless it calls saveSuccess itself.
     */
    fun uploadFile(
        objectKey: String,
        uploadFilePath: String,
        cloudFileType:Int = 0,
        fileName: String = "",
        owner: LifecycleOwner,
        saveSuccess: (msg: String, code: Int) -> Unit,
        uploadSuccess:(it:FileModel) -> Unit = {
            addCloudFile(owner, it, saveSuccess)
        }
    ) {
        OssManager.getInstance().uploadFile(
            objectKey, uploadFilePath,
            object : OssCallback {
                override fun onSuccess() {
                    val model = FileModel().apply {
                        // The size is read from the local path after the upload finishes, so the
                        // file must still exist there.
                        size = FileUtils.getFileSizeByPath(uploadFilePath)
                        type = "audio"
                        fileId = objectKey
                        this.fileName = if (TextUtils.isEmpty(fileName)) {
                            // With no fileName given, the name is the key after its last "/",
                            // e.g. "1/record/a.mp3" gives "a.mp3"; a key without "/" is kept whole,
                            // since lastIndexOf returns -1.
                            objectKey.substring(objectKey.lastIndexOf("/") + 1)
                        } else fileName
                        // fileName here is the method parameter, not the model property, so a
                        // caller-supplied name leaves both type fields at their model defaults.
                        if (TextUtils.isEmpty(fileName)){
                            this.cloudFileType = cloudFileType
                            this.cloudFileTypeBefore = cloudFileType
                        }
                    }
                    uploadSuccess.invoke(model)
                }

                override fun onFailure(msg: String) {
                    // Upload failure ends here with code 1; no model is built and addCloudFile is
                    // never reached.
                    saveSuccess.invoke("$msg, 已保存到本地", 1)
                }
            }
        )
    }

    fun addCloudFile(
        owner: LifecycleOwner,
        model: FileModel,
        event: (String, Int) -> Unit = { msg, _ -> }
    ) {
        val rxHttpFormParam = RxHttp.postForm("api/bsCloudFile/addCloudFile")
        rxHttpFormParam.add("fileId", model.fileId)
        rxHttpFormParam.add("appid", "YOUR_APP_ID")
        rxHttpFormParam.add("userId", UserSession.instance.userId)
        // Optional fields are sent only when set: a size above zero, non-empty strings, or types
        // above zero, so the default cloudFileType of 0 is omitted.
        if (model.size > 0) {
            rxHttpFormParam.add("size", model.size)
        }
        if (model.type.isNotEmpty()) {
            rxHttpFormParam.add("type", model.type)
        }
        if (model.fileName.isNotEmpty()) {
            rxHttpFormParam.add("fileName", model.fileName)
        }
        if (model.coverFileId.isNotEmpty()) {
            rxHttpFormParam.add("coverFileId", model.coverFileId)
        }
        if (model.cloudFileType>0) {
            rxHttpFormParam.add("cloudFileType", model.cloudFileType)
        }
        if (model.cloudFileTypeBefore>0) {
            rxHttpFormParam.add("cloudFileTypeBefore", model.cloudFileTypeBefore)
        }
        // RxLife.toMain delivers results on the main thread and ties the subscription to owner's
        // lifecycle.
        rxHttpFormParam.asParser(object : SimpleParser<FileListModel>() {})
            .to(RxLife.toMain(owner))
            .subscribe({
                handleUploadResult(event, it, model)
            }, {
                onAddCloudFileError(it, event, model)
            })
    }

    fun handleUploadResult(
        event: (String, Int) -> Unit,
        result: FileListModel,
        fileModel: FileModel
    ) {
        if (result.code == 200) {
            // Sets FileFragment's shared refresh flag so its file list can reload.
            FileFragment.refreshEvent.value = true
            event.invoke("录音文件已保存至“文件中心”", 0)

        } else {
            // A non-200 reply means the object was uploaded but never registered, so it is removed
            // from storage.
            OssManager.getInstance().deleteObject(fileModel.fileId)
            event.invoke("保存到文件中心失败，已保存到本地", 1)
        }
    }

    fun onAddCloudFileError(
        error: Throwable,
        event: (String, Int) -> Unit,
        fileModel: FileModel
    ) {
        // This is the same cleanup as a rejected reply, but it reports code 2 so callers can tell
        // request errors apart.
        OssManager.getInstance().deleteObject(fileModel.fileId)
        event.invoke("保存到文件中心失败，已保存到本地", 2)
        println("addCloudFile fileId:${fileModel.fileId}")
    }

    /**
     * 重新上传文件到 objectKeyTxt，结果通过 saveSuccess 返回
     */
    fun modifyFile(uploadFilePath: String, objectKeyTxt: String, saveSuccess: (msg: String) -> Unit) {
        OssManager.getInstance().uploadFile(
            objectKeyTxt, uploadFilePath,
            object : OssCallback {
                // Success only overwrites the object at objectKeyTxt; no backend record is
                // changed.
                override fun onSuccess() {
                    saveSuccess("修改成功")
                }

                override fun onFailure(msg: String) {
                    saveSuccess("修改失败：$msg")
                }
            }
        )
    }
}
