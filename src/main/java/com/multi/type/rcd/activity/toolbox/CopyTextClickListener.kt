/*
 * Debounced click handler: with a file model loaded it requests storage permission and copies the
 * text once permission is granted; with none it warns instead.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import app.util.click.lastClickTime

class CopyTextClickListener(
    private val targetView: View,
    private val clickInterval: Long,
    private val activity: TextMiddleActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        // Timing is read from targetView, not from the clicked view, and Checkable views bypass
        // the interval.
        if (now - targetView.lastClickTime > clickInterval || targetView is Checkable) {
            targetView.lastClickTime = now
            if (activity.fileModel != null) {
                activity.requestStoragePermissionBridge(
                    "用于保存文件以便复制文件文字内容"
                ) { activity.copyContent() }
            } else {
                activity.showWarning("无可复制文字")
            }
        }
    }
}
