/*
 * Lets web page script show a native loading dialog and mark H5PayActivity as paying, while native
 * code dismisses the dialog later; both paths post to the UI thread and share one dialog field.
 */
package com.multi.type.rcd.entity

import android.content.Context
import android.webkit.JavascriptInterface
import app.ui.dialog.TipsDialog
import com.multi.type.rcd.loginAndVip.ui.H5PayActivity
import org.jetbrains.anko.runOnUiThread

/** Instantiate the interface and set the context  */
class WebAppInterface(val context: Context) {

    /**
     * Holds only the latest dialog, so hideLoadingDialog dismisses just that one.
     */
    private var progressLoadingDialog: TipsDialog? = null

    private fun showLoadingDialog(
        tipMessage: String = "\u52a0\u8f7d\u4e2d",
        isCancelable: Boolean = false
    ) {
        // JavascriptInterface calls arrive off the main thread, so dialog work is posted to the UI
        // thread.
        context.runOnUiThread {
            progressLoadingDialog = TipsDialog(context, tipMessage, isCancelable)
            progressLoadingDialog?.show()
        }
    }

    fun hideLoadingDialog() {
        context.runOnUiThread {
            progressLoadingDialog?.dismiss()
        }
    }

    @JavascriptInterface
    fun showH5Loading() {
        showLoadingDialog()
        // The page has started paying.
        H5PayActivity.setPaying(true)
    }
}
