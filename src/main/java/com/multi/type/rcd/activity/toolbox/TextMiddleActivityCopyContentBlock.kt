/*
 * Copies non-empty text to the clipboard with a delayed confirmation; empty text only shows a
 * toast.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import com.multi.type.rcd.App

internal suspend fun TextMiddleActivity.copyContentBlock(content: String) {
    if (TextUtils.isEmpty(content)) {
        showToast("无可复制文字")
    } else {
        App.instance.copyToClipboard(content)
        showDelayedMessage("文字已复制到剪切板")
    }
}
