/*
 * Shows a dialog that cannot be cancelled, three quarters of the screen wide, with a buy image and
 * a close text; each tells the listener and then closes the dialog. Setup runs in onCreate, so the
 * views exist only once the dialog has been created.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.multi.type.rcd.R

class VipDialogHelper(
    context: Context,
    @JvmField var listener: Listener?
) : Dialog(context, R.style.CustomDialog) {
    companion object {
        fun show(context: Context, listener: Listener?) {
            VipDialogHelper(context, listener).show()
        }
    }

    interface Listener {
        fun onClose()
        /**
         * onBuy has an empty default, so implementers need only handle onClose.
         */
        fun onBuy() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_vip_helper)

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
        windowParams?.width = (size.x * 0.75).toInt()
        // Assigning the attributes back is what applies the new width; with a null window nothing
        // changes.
        window?.attributes = windowParams
    }

    fun initClickListeners() {
        findViewById<ImageView>(R.id.ivBuy).setOnClickListener {
            listener?.onBuy()
            dismiss()
        }
        findViewById<TextView>(R.id.tvClose).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
    }
}
