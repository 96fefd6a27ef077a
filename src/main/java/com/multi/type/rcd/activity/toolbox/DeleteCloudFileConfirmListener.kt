/*
 * Confirm-dialog listener that deletes the activity's cloud file on confirm; cancel keeps the
 * interface's default handling.
 */
package com.multi.type.rcd.activity.toolbox

import app.ui.dialog.ConfirmDialog

class DeleteCloudFileConfirmListener(private val activity: TextMiddleActivity) : ConfirmDialog.ConfirmListener {
    override fun onCancel(dialog: ConfirmDialog) {
        super.onCancel(dialog)
    }

    override fun onConfirm(dialog: ConfirmDialog) {
        activity.deleteCloudFile()
    }
}
