package com.multi.type.rcd.view

import android.app.Dialog
import android.content.Context
import android.view.View
import com.multi.type.rcd.R

/**
 * Asks for agreement to the user agreement and privacy policy before a login; agreeing closes the
 * dialog and runs event.
 */
class PolicyAgreeDialog(context: Context, event: () -> Unit) : Dialog(context, R.style.PrivacyDialogStyle) {
    init {
        setContentView(R.layout.dialog_policy_agree)
        // Disagreeing only closes the dialog, and event is not run.
        findViewById<View>(R.id.policy_disagree).setOnClickListener { dismiss() }
        findViewById<View>(R.id.policy_agree).setOnClickListener {
            // The dialog is dismissed before event runs.
            dismiss()
            event()
        }
    }
}
