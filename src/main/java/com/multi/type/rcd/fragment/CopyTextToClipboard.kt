/*
 * Copies text to the clipboard and reports the outcome through the fragment's dialogs.
 */
package com.multi.type.rcd.fragment

import android.text.TextUtils

import com.multi.type.rcd.App

/**
 * show_txt 内容复制到剪切板。
 */
internal fun copyTextToClipboard(content: String, fragment: FileFragment) {
    // Empty content shows an info dialog instead of copying.
    if (TextUtils.isEmpty(content)) {
        fragment.showInfoDialog("无可复制文字")
    } else {
        App.instance.copyToClipboard(content)
        fragment.showSuccessDialog("文字已复制到剪切板")
    }
}
