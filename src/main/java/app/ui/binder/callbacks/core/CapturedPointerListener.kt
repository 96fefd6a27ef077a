/*
 * Forwards each captured-pointer event to host and returns its Boolean; assign host before events
 * arrive or access throws.
 */
package app.ui.binder.callbacks.core

import android.view.MotionEvent
import android.view.View

class CapturedPointerListener: View.OnCapturedPointerListener {
    lateinit var host: (View?, MotionEvent?) -> Boolean

    override fun onCapturedPointer(view: View?, event: MotionEvent?): Boolean {
        return host(view, event)
    }
}
