/*
 * Forwards hover events to context and returns its Boolean to mark whether the hover was handled.
 */
package app.ui.binder.callbacks.core

import android.view.MotionEvent
import android.view.View

class HoverCallback: View.OnHoverListener {
    lateinit var context: (View?, MotionEvent?) -> Boolean

    override fun onHover(view: View?, event: MotionEvent?): Boolean {
        return context(view, event)
    }
}
