package app.ui.dialog

import android.app.Dialog
import android.content.Context
import com.app.ui.common.util.click.onDirectClick
import com.multi.type.rcd.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * Reports the chosen button to event as "sure" or "cancel"; nothing is reported when the dialog is
 * closed another way.
 */
class ConfirmDialog constructor(
    context: Context,
    event: (String) -> Unit,
) : Dialog(context, R.style.CustomDialog) {

    init {
        setContentView(R.layout.dialog_confirm)
        // Taps within 200 ms of the previous one are ignored
        findViewById<QMUIAlphaTextView>(R.id.btnSure).onDirectClick(200) {
            // Dismissing before the callback means the handler runs with the dialog already
            // closed, so it may open another dialog without stacking.
            dismiss()
            event("sure")
        }
        findViewById<QMUIAlphaTextView>(R.id.btnCancel).onDirectClick(200) {
            dismiss()
            event("cancel")
        }
    }
}
