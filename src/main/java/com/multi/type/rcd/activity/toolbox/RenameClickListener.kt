/*
 * Lets the user rename the shown file. Audio files go through the activity's storage permission
 * request with a RenameAudioCallback. Other files open a RenameDialog prefilled with the current
 * file name, which reports to RenameFileCallback.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import app.ui.dialog.RenameDialog
import app.util.click.lastClickTime

/**
 * 点击重命名，弹窗修改文件名
 */
class RenameClickListener(
    private val clickedView: View,
    private val debounceMillis: Long,
    private val activity: TextMiddleActivity
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // 防重复点击；可选中控件不做限制
        if (currentTime - clickedView.lastClickTime > debounceMillis ||
            clickedView is Checkable
        ) {
            clickedView.lastClickTime = currentTime

            if (activity.isAudioFile()) {
                activity.requestStoragePermission("用于修改本地音频文件名", RenameAudioCallback(activity))
            } else if (activity.getFileModel() != null) {
                RenameDialog(
                    activity.getContextOf(),
                    content = activity.getFileModel()!!.fileName,
                    event = RenameFileCallback(activity)
                ).show()
            }


        }
    }


}
