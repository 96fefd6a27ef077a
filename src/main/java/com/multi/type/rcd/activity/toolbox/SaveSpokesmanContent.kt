package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.FileUtils
import app.kf.crypto.SpeakerTextFormatter
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.TxtContentModel
import com.multi.type.rcd.util.UploadUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the edited transcript locally, shows it, and uploads the saved file if writing it succeeded.
 */
internal suspend fun TextActivity.saveSpokesmanContent(listModel: List<TxtContentModel>) {
    val objectKey = getObjectKey()
    if (!TextUtils.isEmpty(objectKey)) {
        val data = SpeakerTextFormatter.toJson(listModel)
        // A blank or null object key skips both writes and goes to the ":02" failure branch, so
        // the !! here cannot see null.
        val filePath = SpeakerTextFormatter.buildStoragePath(objectKey!!, ".txt")
        // Any existing file is deleted first, so the write starts from an empty file.
        if (File(filePath).exists()) {
            FileUtils.deleteFile(filePath)
        }
        // The JSON copy is the file that gets uploaded, so its write result is kept to gate the
        // upload below.
        val writeResult = FileUtils.writeText(filePath, data)
        val sp = SpeakerTextFormatter.buildSpannable(listModel)
        // The extra true argument gives a separate path for the plain-text copy, so it does not
        // overwrite the JSON file.
        val localPath = SpeakerTextFormatter.buildStoragePath(objectKey, ".txt", true)
        if (File(localPath).exists()) {
            FileUtils.deleteFile(localPath)
        }
        FileUtils.writeText(localPath, sp.toString())
        // Everything below touches views, so it switches to the main dispatcher; the file writes
        // above run on whatever dispatcher called this suspend function.
        withContext(Dispatchers.Main) {
            findViewById<TextView>(R.id.tv_content).setText(sp)
            findViewById<ImageView>(R.id.ivCopy).isEnabled = true
            findViewById<ConstraintLayout>(R.id.cl_content).visibility = View.VISIBLE
            checkCopyAllowed()
            // Only the write of the first file decides whether to upload; a failed write of the
            // local copy is never checked.
            if (writeResult) {
                // The callback may run off the main thread, so it is posted to it.
                UploadUtils.modifyFile(filePath, objectKey) {
                    runOnUiThread { ModifySpokesmanCallback(this@saveSpokesmanContent).invoke(it) }
                }
            } else {
                dismissAlertDialog()
                Toast.makeText(this@saveSpokesmanContent, "修改发言人失败，请稍后重试：01", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    } else {
        withContext(Dispatchers.Main) {
            dismissAlertDialog()
            Toast.makeText(this@saveSpokesmanContent, "修改发言人失败，请稍后重试：02", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
