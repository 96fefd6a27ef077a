/*
 * Shows a dialog with an underlined agreement link and two buttons, and reports the user's choice
 * to the caller through a single integer callback.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import app.util.click.singleClick
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.PrivacyActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class PrivacyDialog(context: Context,event: (Int) -> Unit) : Dialog(context, R.style.dialog_theme) {

    init {
        setContentView(R.layout.layout_dialog_privacy)
        val tvAgreement = findViewById<TextView>(R.id.tvAgreement)
        tvAgreement.apply {
            // 下划线
            tvAgreement.paint.isUnderlineText = true
            // Opens PrivacyActivity while the dialog stays open.
            singleClick({
                PrivacyActivity.start(context,2)
            })
        }
        // The dialog is dismissed before the callback runs; the positive button reports 0 and the
        // negative button reports 1.
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).singleClick({
            dismiss()
            event.invoke(0)
        })

        findViewById<QMUIAlphaTextView>(R.id.tvNegative).singleClick({
            dismiss()
            event.invoke(1)
        })
    }
}
