/*
 * Builds a dialog from a fixed layout that fills in the title and body text and sets up two
 * buttons. Each button dismisses the dialog and then calls the event callback, with 0 for the left
 * button and 1 for the right one. Clicks are debounced per view by a lastClickTime value stored on
 * that view, so the two buttons are timed separately.
 */
package com.multi.type.rcd.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import app.util.click.lastClickTime
import com.multi.type.rcd.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class MsgDialog(context: Context, msg: String, title: String = "提示", negative: String = "取消",
                positive: String = "确定", showNegative: Boolean = true, positiveBackground: Int = R.drawable.com_ether,
                event: (Int) -> Unit = { println(it) }) : Dialog(context, R.style.Dialog_Wrapper) {
    init {
        setContentView(R.layout.dialog_qmui_msg)
        findViewById<TextView>(R.id.m0_title).text = title
        findViewById<TextView>(R.id.m1_body).text = msg
        findViewById<QMUIAlphaTextView>(R.id.m3_left).apply {
            // When showNegative is false, the left button is hidden and gets no listener, so
            // event(0) can never be sent.
            if (showNegative) {
                text = negative
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Ignore repeated clicks within 200 ms
                        val currentTimeMillis = System.currentTimeMillis()
                        // A second click 150 ms after the first fails the 200 ms check and is
                        // dropped. Checkable views skip the check entirely.
                        if (currentTimeMillis - this@apply.lastClickTime > 200L || this@apply is Checkable) {
                            this@apply.lastClickTime = currentTimeMillis
                            // dismiss is called before event, so the callback runs after the
                            // dialog has been asked to close.
                            dismiss()
                            event(0)
                        }
                    }
                })
            } else {
                visibility = View.GONE
            }
        }
        findViewById<QMUIAlphaTextView>(R.id.m2_text_bt).apply {
            setBackgroundResource(positiveBackground)
            text = positive
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Ignore repeated clicks within 200 ms
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis - this@apply.lastClickTime > 200L || this@apply is Checkable) {
                        this@apply.lastClickTime = currentTimeMillis
                        dismiss()
                        event(1)
                    }
                }
            })
        }
    }
}
