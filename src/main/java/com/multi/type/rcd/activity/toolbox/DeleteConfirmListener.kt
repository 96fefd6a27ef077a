/*
 * Confirm-button handler of the delete dialog: it deletes the file at the activity's media path,
 * shows a toast and then closes the activity.
 */
package com.multi.type.rcd.activity.toolbox

import android.widget.Toast
import app.ui.dialog.ConfirmDialog
import com.doris.media.picker.utils.MediaUtils

//删除回调事件
class DeleteConfirmListener(private val activity: TextMiddleActivity) : ConfirmDialog.ConfirmListener {

    override fun onConfirm(dialog: ConfirmDialog) {
        MediaUtils.deleteFile(activity.getContextOf(), activity.getMediaModelOf().path)
        Toast.makeText(activity, "文件已删除", Toast.LENGTH_SHORT).show()
        //删除完毕后自动退出
        activity.finish()
    }


}
