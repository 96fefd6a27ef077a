/*
 * Relays generic motion events to host and returns host's Boolean unchanged; an unset host throws
 * on the first event.
 */
package app.ui.binder.callbacks.core

import android.view.MotionEvent
import android.view.View

class GenericMotionListener: View.OnGenericMotionListener {
    lateinit var host: (View?, MotionEvent?) -> Boolean

    override fun onGenericMotion(view: View?, event: MotionEvent?): Boolean {
        return host(view, event)
    }
}
