/*
 * Shows a dialog that cannot be cancelled, three quarters of the screen wide, with a cancel
 * button, a button that reports to a VipListener, and an agreement line with a tappable link. All
 * setup runs in onCreate in a fixed order: content view first, then width and cancel flags, then
 * click handling. The public setup methods find their views only after that content view is set.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.PrivacyActivity
import com.multi.type.rcd.util.SpanUtils

class LoginHelper(
    context: Context, @JvmField var vipListener: VipListener?
) : Dialog(context, R.style.CustomDialog) {
    companion object {
        fun show(context: Context, vipListener: VipListener?) {
            LoginHelper(context, vipListener).show()
        }
    }

    interface VipListener {
        fun onOpenVip()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_helper)

        setDialogWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        initClickListeners()
    }

    fun setDialogWidth() {
        val display = window?.windowManager?.defaultDisplay
        val windowParams = window?.attributes
        val size = Point()
        display?.getSize(size)
        // The width is 75% of the display width in pixels, truncated; a 1080 px display gives 810.
        // With a null window each step is skipped and the layout's width stands.
        windowParams?.width = (size.x * 0.75).toInt()
        window?.attributes = windowParams
    }

    fun initClickListeners() {
        initAgreementText()

        findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tvOpenVip).setOnClickListener {
            // The listener is told before the dialog closes; with a null listener the button just
            // closes it.
            vipListener?.onOpenVip()
            dismiss()
        }
    }

    fun initAgreementText() {
        val spanUtils = SpanUtils().apply {
            // Two literal text segments are joined, then a colour and a clickable span are set
            // through SpanUtils before build turns them into the displayed text.
            append("\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f")
            append("\u300a\u8d2d\u4e70\u534f\u8bae\u300b")
            setForegroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setClickableSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.start(context, 2)
                }

                // The colour and underline are also set on the span's own paint, so the link's
                // look does not depend on the TextView's link colour.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(context, R.color.colorPrimary)
                    ds.isUnderlineText = true
                }
            })
        }
        findViewById<TextView>(R.id.tvContent).apply {
            text = spanUtils.build()
            // LinkMovementMethod is what routes taps to the ClickableSpan; without it the link
            // text would not respond.
            movementMethod = LinkMovementMethod.getInstance()
            // A transparent highlight hides the colour a tapped link would otherwise flash.
            highlightColor = Color.TRANSPARENT
        }
    }
}
