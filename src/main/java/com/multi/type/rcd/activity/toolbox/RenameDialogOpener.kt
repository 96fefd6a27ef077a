/*
 * Opens a RenameDialog prefilled with the current media name; RenameInputValidator then checks and
 * applies the text entered.
 */
package com.multi.type.rcd.activity.toolbox

import app.ui.dialog.RenameDialog

/*
 * 重命名对话框
 */
class RenameDialogOpener(val activity: TextMiddleActivity) : () -> Unit {
    

    override fun invoke() {
        val renameDialog = RenameDialog(activity.getContextOf(),
                content = activity.getMediaModelOf().name, event = RenameInputValidator(activity))
        renameDialog.show()
    }


}
