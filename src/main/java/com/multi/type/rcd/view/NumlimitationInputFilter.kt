package com.multi.type.rcd.view

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit of a number field only when the resulting text is empty or a number from min to
 * max.
 */
class NumlimitationInputFilter(private val min: Int, private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // This is the text as it would read after the edit: with "5" in the field, typing "0" at
        // the end gives "50".
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
        // An empty field is allowed so the user can clear it. Null keeps the edit and "" rejects
        // it.
        if (result.isEmpty()) return null
        val value = result.toIntOrNull() ?: return ""
        return if (value in min..max) null else ""
    }
}
