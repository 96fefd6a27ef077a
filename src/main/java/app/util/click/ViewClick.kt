/*
 * Runs a view's click listener only when enough time has passed since its last accepted click,
 * kept through the lastClickTime extension.
 */
package app.util.click

import android.view.View
import android.widget.Checkable

/**
 * 防止连续点击：间隔内的重复点击会被忽略，Checkable 控件除外
 */
fun <T : View> T.singleClick(onClickListener: View.OnClickListener, interval: Long = 200L) {
    setOnClickListener {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime > interval || this is Checkable) {
            // Only accepted clicks move the timestamp, and the gap must exceed the interval: with
            // 200 ms, clicks at 0, 200 and 250 ms run at 0 and 250.
            lastClickTime = currentTimeMillis
            onClickListener.onClick(this)
        }
    }
}

// 每个 View 通过 tag 记录自己的上次点击时间
var <T : View> T.lastClickTime: Long
    get() = (getTag(1766613352) as? Long) ?: 0L
    set(value) = setTag(1766613352, value)
