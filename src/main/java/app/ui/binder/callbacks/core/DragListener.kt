/*
 * Relays every drag event to host and returns its Boolean, which tells the framework whether the
 * event was handled.
 */
package app.ui.binder.callbacks.core

import android.view.DragEvent
import android.view.View

class DragListener: View.OnDragListener {
    lateinit var host: (View?, DragEvent?) -> Boolean

    override fun onDrag(view: View?, event: DragEvent?): Boolean {
        return host(view, event)
    }
}
