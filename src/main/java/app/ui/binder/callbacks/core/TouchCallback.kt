/*
 * Relays touch events to context; a true result consumes the event, false leaves it to the view.
 */
package app.ui.binder.callbacks.core

import android.view.MotionEvent
import android.view.View

class TouchCallback: View.OnTouchListener {
    lateinit var context: (View?, MotionEvent?) -> Boolean

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return context(view, event)
    }
}
