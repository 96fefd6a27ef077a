/*
 * Accumulates text in one SpannableStringBuilder. start marks where the last append began, so each
 * setter styles only that piece. For example, append("a").append("bc").setForegroundColor(c)
 * colours only "bc". build returns the builder itself.
 */
package com.multi.type.rcd.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

/**
 * Builds styled text piece by piece: each setter styles the piece appended last.
 */
class SpanUtils {
    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun appendLine(): SpanUtils = append("\n")

    fun setForegroundColor(color: Int): SpanUtils = span(ForegroundColorSpan(color))

    fun setClickableSpan(span: ClickableSpan): SpanUtils = span(span)

    private fun span(what: Any): SpanUtils {
        // With EXCLUSIVE_EXCLUSIVE, text appended later does not extend a span that is already
        // set.
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): SpannableStringBuilder = builder
}
