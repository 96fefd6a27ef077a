/*
 * Puts already-parsed spannable text into the content view, enables the copy icon, shows the
 * content container, and then calls checkCopyAllowed last, after those views are set.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.multi.type.rcd.R

/**
 * Display already-parsed text.
 */
internal fun TextActivity.showLocalText(sp: SpannableStringBuilder) {
    findViewById<TextView>(R.id.tv_content).text = sp
    findViewById<ImageView>(R.id.ivCopy).setEnabled(true)
    findViewById<ConstraintLayout>(R.id.cl_content).visibility = View.VISIBLE
    checkCopyAllowed()
}
