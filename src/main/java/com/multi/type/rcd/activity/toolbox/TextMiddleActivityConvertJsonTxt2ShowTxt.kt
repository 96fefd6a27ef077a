/*
 * Builds speaker-formatted display text from a JSON transcript file, saves it to a path derived
 * from objectKey, then passes that path to the activity on the main thread.
 */
package com.multi.type.rcd.activity.toolbox

import app.kf.crypto.SpeakerTextFormatter
import app.util.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun convertJsonTxt2ShowTxt(jsonTxtPath: String, objectKey: String?, activity: TextMiddleActivity) {
    val fileContent = FileUtils.readText(jsonTxtPath)
    val displayText = SpeakerTextFormatter.buildDisplayText(fileContent, true)
    val outputPath = SpeakerTextFormatter.buildStoragePath(objectKey ?: "", ".txt", true)
    // An existing output file is left untouched.
    if (!File(outputPath).exists()) {
        FileUtils.writeText(outputPath, displayText)
    }
    withContext(Dispatchers.Main) {
        convertJsonTxt2ShowTxtBlock(outputPath, activity)
    }
}
