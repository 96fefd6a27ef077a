/*
 * Builds a two-button confirmation dialog whose buttons close it and then pass a fixed string to a
 * callback. The companion show builds the dialog and then fills in the title, message and button
 * texts. It can only do that because init has already set the content view, so the views exist. It
 * then turns the callback string into a call on a ConfirmListener and shows the dialog.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import app.util.click.singleClick
import com.multi.type.rcd.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * The event callback gets "sure" from the confirm button and "cancel" from the cancel button, each
 * after dismiss.
 */
class ConfirmDialog constructor(
    context: Context,
    event: (String) -> Unit,
) : Dialog(context, R.style.CustomDialog) {

    init {
        // The content view must be set before the findViewById calls below, or the lookups find no
        // views and the listener setup fails.
        setContentView(R.layout.dialog_confirm)
        // Taps within 200 ms of the previous one are ignored
        findViewById<QMUIAlphaTextView>(R.id.btnSure).singleClick({
            dismiss()
            event("sure")
        }, 200)
        findViewById<QMUIAlphaTextView>(R.id.btnCancel).singleClick({
            dismiss()
            event("cancel")
        }, 200)
    }

    interface ConfirmListener {
        fun onCancel(dialog: ConfirmDialog) {}
        fun onConfirm(dialog: ConfirmDialog)
    }

    companion object {
        /**
         * Shows a confirm dialog with a title, a message and two buttons; a zero resource leaves
         * the layout's own colour or background.
         */
        fun show(
            context: Context,
            title: String,
            content: String,
            cancelText: String,
            cancelBgRes: Int = 0,
            cancelTextColor: Int = 0,
            confirmText: String,
            confirmTextColor: Int = 0,
            listener: ConfirmListener,
            confirmBgRes: Int = 0
        ): ConfirmDialog {
            // lateinit lets the callback lambda refer to the dialog being built. The lambda runs
            // only on a later tap, by which time the assignment has happened.
            lateinit var dialog: ConfirmDialog
            dialog = ConfirmDialog(context) {
                // Any string other than "sure" goes to onCancel, whose default does nothing.
                if (it == "sure") listener.onConfirm(dialog) else listener.onCancel(dialog)
            }
            dialog.findViewById<TextView>(R.id.tvTitle).text = title
            dialog.findViewById<TextView>(R.id.tvContent).text = content
            val cancel = dialog.findViewById<TextView>(R.id.btnCancel)
            cancel.text = cancelText
            if (cancelBgRes != 0) cancel.setBackgroundResource(cancelBgRes)
            // The colour arguments are colour resource ids resolved through context, not packed
            // ARGB values.
            if (cancelTextColor != 0) cancel.setTextColor(context.getColor(cancelTextColor))
            val confirm = dialog.findViewById<TextView>(R.id.btnSure)
            confirm.text = confirmText
            if (confirmBgRes != 0) confirm.setBackgroundResource(confirmBgRes)
            if (confirmTextColor != 0) confirm.setTextColor(context.getColor(confirmTextColor))
            dialog.show()
            return dialog
        }
    }
}
