/*
 * On a throttled click, opens a recognition dialog whose callback applies the chosen parameters,
 * deletes any stored .txt result for the current object key, then tells the activity to show its
 * error state.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import app.ui.dialog.RecognizeTextDialog
import app.util.click.lastClickTime
import app.kf.crypto.SpeakerTextFormatter
import app.util.FileUtils
import java.io.File

/**
 * 重识别点击事件
 */
class RecognizeClickListener(private val view: View, private val interval: Long,private val textActivity: TextActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - view.lastClickTime > interval ||
            view is Checkable
        ) {
            view.lastClickTime = currentTime
            RecognizeTextDialog(textActivity) {
                textActivity.applyParams(it)
                val objectKey = textActivity.getObjectKey()
                // A null or empty key builds no path, so nothing is deleted.
                if (!TextUtils.isEmpty(objectKey)) {
                    val targetPath = SpeakerTextFormatter.buildStoragePath(objectKey ?: "", ".txt")
                    val file = File(targetPath)
                    if (file.exists()) {
                        FileUtils.deleteFile(targetPath)
                    }
                }
                // Runs whether or not a file was deleted.
                textActivity.callShowError("TextActivity")
            }.show()
        }
    }
}
