/*
 * Passes each rectangle from RectTracker's vueRectChange callback to host, which must be set
 * first.
 */
package app.ui.binder.listeners.core.stub

import android.graphics.Rect

import common.ui.widget.RectTracker

class ViewHostListener: RectTracker.OnRectChangeListener {
    lateinit var host: (Rect?) -> Unit

    override fun vueRectChange(rect: Rect?) {
        host(rect)
    }
}
