/*
 * Adds a horizontal ProgressBar to a WebView, turns JavaScript on, and drives the bar from the
 * chrome client's progress reports. The WebViewClient passes each finished page to the listener
 * stored by setOnPageFinishedListener; until one is set, finished pages go unreported.
 */
package com.multi.type.rcd.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/**
 * A WebView with a thin loading bar along its top; the listener hears when a page has finished.
 */
class ProgressWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var onPageFinished: (() -> Unit)? = null

    init {
        progressBar.max = 100
        // WebView is an AbsoluteLayout, so these params put the bar at x 0, y 0, full width and 6
        // px high.
        addView(progressBar, android.widget.AbsoluteLayout.LayoutParams(android.widget.AbsoluteLayout.LayoutParams.MATCH_PARENT, 6, 0, 0))
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                onPageFinished?.invoke()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar hides at 100 and shows again when a later load reports a lower value.
                progressBar.visibility = if (newProgress >= 100) GONE else VISIBLE
            }
        }
    }

    fun setOnPageFinishedListener(listener: () -> Unit) {
        onPageFinished = listener
    }
}
