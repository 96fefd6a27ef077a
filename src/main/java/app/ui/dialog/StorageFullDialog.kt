/*
 * Shows a storage-full notice that back press and outside touches cannot close; only its confirm
 * button dismisses it. The message is built from two appended segments, each followed by its own
 * color call (dark, then red), and the result is set on tv_content.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import app.util.click.lastClickTime
import com.multi.type.rcd.R
import com.multi.type.rcd.util.SpanUtils

class StorageFullDialog(context: Context) : Dialog(context, R.style.MedalDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_storage_full)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val builder = SpanUtils()
        builder.append("您的云空间内存已达上限，请手动删除，系统将于7天后自动删除您的文件，")
        builder.setForegroundColor(Color.parseColor("#161616"))
        builder.append("删除方式为：从最早上传文件开始删除，直到您空间足够！")
        builder.setForegroundColor(Color.parseColor("#FF2E2E"))
        val contentTv = findViewById<TextView>(R.id.tv_content)
        contentTv.text = builder.build()
        val btnSureTv = findViewById<TextView>(R.id.btn_sure)
        btnSureTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignore repeated clicks within 200 ms, except on checkable views
                val currentTimeMillis = System.currentTimeMillis()
                // lastClickTime is stored per view; e.g. clicks at 1000 ms and 1150 ms differ by
                // 150, so the second click does not dismiss again.
                if (currentTimeMillis - btnSureTv.lastClickTime > 200L || btnSureTv is Checkable) {
                    btnSureTv.lastClickTime = currentTimeMillis
                    dismiss()
                }
            }
        })
    }
}
