/*
 * Shows a confirmation dialog that names the current file; confirming passes control to
 * DeleteConfirmListener, which carries out the deletion.
 */
package com.multi.type.rcd.activity.toolbox

import app.ui.dialog.ConfirmDialog
import com.multi.type.rcd.R

/*
 * 打开删除Dialog事件
 */
class DeleteDialogOpener(private val activity: TextMiddleActivity) : () -> Unit {

    override fun invoke() {
        ConfirmDialog.show(activity.getContextOf(),
                "删除文件", "请确定是否删除文件“${activity.getFileModel()?.fileName}”？删除后文件将无法还原。", "退出"
                , 0, 0, "删除文件", R.color.white,
                DeleteConfirmListener(activity),R.mipmap.ic_delete)
    }


}
