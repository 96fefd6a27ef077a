/*
 * Wraps a plain callback as a ConfirmDialog listener, running it on confirm.
 */
package com.multi.type.rcd.fragment

import app.ui.dialog.ConfirmDialog

class ConfirmActionListener(private val callback : () -> Unit) : ConfirmDialog.ConfirmListener {

    override fun onConfirm(dialog: ConfirmDialog) {
        callback()
    }
}
