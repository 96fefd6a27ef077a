package com.multi.type.rcd.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.multi.type.rcd.R

/**
 * A spinner over the screen while work runs; cancelable decides whether back closes it.
 */
class LoadingDialog(context: Context, private val cancelable: Boolean) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCancelable(cancelable)
        // Outside touches never close it, even when cancelable lets back close it.
        setCanceledOnTouchOutside(false)
    }
}
