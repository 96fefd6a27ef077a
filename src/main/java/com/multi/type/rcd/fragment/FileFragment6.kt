package com.multi.type.rcd.fragment

import lib.widget.base.common.confirm.callback.ConfirmHelper

/**
 * Runs the given callback when the confirm action fires.
 */
class FileFragment6(private val callback : () -> Unit) : ConfirmHelper.Listener {

    override fun onConfirm() {
        callback()
    }
}
