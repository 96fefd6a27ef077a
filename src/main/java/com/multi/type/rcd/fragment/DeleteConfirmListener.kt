/*
 * Confirm-dialog listener that asks the fragment to delete the bound file item when the user
 * confirms.
 */
package com.multi.type.rcd.fragment

import app.ui.dialog.ConfirmDialog
import com.multi.type.rcd.entity.FileModel

internal class DeleteConfirmListener(
    private val fragment: FileFragment,
    private val item: FileModel
) : ConfirmDialog.ConfirmListener {

    override fun onConfirm(dialog: ConfirmDialog) {
        fragment.deleteFile(item)
    }
}
