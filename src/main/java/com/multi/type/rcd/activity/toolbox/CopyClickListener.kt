/*
 * Copies the text shown in the activity's tv_content view to the clipboard when the bound view is
 * clicked, and ignores repeat clicks that arrive within interval milliseconds of the last accepted
 * one.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import app.util.click.lastClickTime
import com.multi.type.rcd.App
import com.multi.type.rcd.R

/**
 * 复制点击事件
 */
class CopyClickListener(private val view: View, private val interval: Long,private val textActivity: TextActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // Example: with interval 500, a click 300 ms after the last accepted one is dropped, but a
        // Checkable view passes regardless of timing.
        if (currentTime - view.lastClickTime > interval ||
            view is Checkable
        ) {
            view.lastClickTime = currentTime
            // 处理复制结果文本
            val tvForm = textActivity.findViewById<TextView>(R.id.tv_content)
            val tvFormText = tvForm.text.toString()
            if (tvFormText.isEmpty()) {
                textActivity.showMessage("无可复制文字")
            } else {
                App.instance.copyToClipboard(tvFormText)
                textActivity.showDelayedMessage("文字已复制到剪切板")
            }

        }
    }
}
