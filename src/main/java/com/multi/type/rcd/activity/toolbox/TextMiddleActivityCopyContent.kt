/*
 * Reads the transcript file whose path arrives as msg, formats it into display text, then switches
 * to the main thread to copy it via the activity.
 */
package com.multi.type.rcd.activity.toolbox

import app.kf.crypto.SpeakerTextFormatter
import app.util.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun copyContent(msg: String, activity: TextMiddleActivity) {
    val fileContent = FileUtils.readText(msg)
    val displayText = SpeakerTextFormatter.buildDisplayText(fileContent, true)
    withContext(Dispatchers.Main) {
        activity.copyContentBlock(displayText)
    }
}
