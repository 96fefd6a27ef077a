/*
 * Shows tipsContent in a dialog whose width is set to three quarters of the screen width, and
 * which can be cancelled only when cancelable is true.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.multi.type.rcd.R

class TipsDialog(var mContext: Context, var tipsContent: String, var cancelable: Boolean?) : Dialog(mContext, R.style.TipsDialogStyle) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips)
        val params = window?.attributes
        if (params != null) {
            // E.g. a screen 1080 px wide gives 810 px.
            params.width = (mContext.resources.displayMetrics.widthPixels * 0.75).toInt()
        }
        //设置Dialog在去显示的时候的大小
        setCanceledOnTouchOutside(java.lang.Boolean.TRUE == cancelable) // 外部点击取消
        // Comparing with TRUE makes a null cancelable count as false.
        setCancelable(java.lang.Boolean.TRUE == cancelable)
        val textView = findViewById<TextView>(R.id.tvTipsContent)
        textView.text = tipsContent
    }
}
