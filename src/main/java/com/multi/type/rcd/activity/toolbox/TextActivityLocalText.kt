/*
 * Reads a text file, formats it into a spannable and shows it on the main thread.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.SpannableStringBuilder
import app.util.FileUtils
import app.kf.crypto.SpeakerTextFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TextActivity.loadLocalText(downloadFilePath: String) {
  val content = FileUtils.readText(downloadFilePath)
  val spannableStringBuilder = SpeakerTextFormatter.getShowTextSpannable(content, true)
  // Only the display step moves to Main; the read and formatting run on the caller's dispatcher.
  withContext(Dispatchers.Main) {
    showLocalText(spannableStringBuilder)
  }
}
