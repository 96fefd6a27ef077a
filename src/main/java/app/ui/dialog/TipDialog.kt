/*
 * Shows a tip dialog that cannot be cancelled, with a message, button label and button background
 * supplied by the caller.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import app.util.click.singleClick
import com.multi.type.rcd.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * The fields are read only in onCreate, which runs on the first show, so later changes to them do
 * not reach the views.
 */
class TipDialog(context: Context,
                var backgroundRes: Int,
                var tipContent: String,
                var buttonText: String,
                var event: (Int, Dialog) -> Unit) : Dialog(context,R.style.dialog_theme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_tip)
        // Back presses and outside taps cannot close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvMsg).setText(tipContent)
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).setText(buttonText)
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).setBackgroundResource(backgroundRes)
        // The button never dismisses the dialog itself, so it passes the dialog to the callback
        // along with the code 1.
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).singleClick({
            event.invoke(1,this)
        })
    }
}
