/*
 * Puts recognized text in the content view, enables the copy button before checkCopyAllowed runs,
 * stores the result's text key on the file model, then posts an event.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.event.EventBusBean
import org.greenrobot.eventbus.EventBus

internal suspend fun TextActivity.applyRecognizeSuccess(spannableStringBuilder: SpannableStringBuilder) {
  findViewById<TextView>(R.id.tv_content).text = spannableStringBuilder
  findViewById<ImageView>(R.id.ivCopy).isEnabled = true
  findViewById<ConstraintLayout>(R.id.cl_content).visibility = View.VISIBLE
  checkCopyAllowed()
  // An empty key leaves coverFileId unchanged, and a null fileModel skips the assignment.
  if (mRecognizeText.result.objectKeyTxt.isNotEmpty()) {
    fileModel?.coverFileId = mRecognizeText.result.objectKeyTxt
  }
  EventBus.getDefault().post(EventBusBean(10001))
}
