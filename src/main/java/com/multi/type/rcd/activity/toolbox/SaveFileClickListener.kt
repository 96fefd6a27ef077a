/*
 * Debounced click handler that requests storage permission and saves the file once permission is
 * granted.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import app.util.click.lastClickTime

class SaveFileClickListener(
    private val targetView: View,
    private val clickInterval: Long,
    private val activity: TextMiddleActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        // Only passing clicks update lastClickTime, so ignored taps do not extend the wait.
        if (now - targetView.lastClickTime > clickInterval || targetView is Checkable) {
            targetView.lastClickTime = now
            activity.requestStoragePermissionBridge("用于保存文件以便查看文字") { activity.saveFile() }
        }
    }
}
