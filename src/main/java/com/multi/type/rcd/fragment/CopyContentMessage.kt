/*
 * Reads the text at msg, formats it for display, then copies the result to the clipboard on the
 * main thread.
 */
package com.multi.type.rcd.fragment

import app.util.FileUtils
import app.kf.crypto.SpeakerTextFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 读取消息文本并构建显示内容，再切换到主线程处理结果
 */
internal suspend fun copyContentMessage(msg: String, fragment: FileFragment) {
    val textFile = FileUtils.readText(msg)
    val displayText = SpeakerTextFormatter.buildDisplayText(textFile, true)

    // Only the copy step switches to Dispatchers.Main; the read and formatting run in the caller's
    // coroutine context.
    withContext(Dispatchers.Main) {
        // 在主线程处理构建好的文本
        copyTextToClipboard(displayText, fragment)
    }
}
