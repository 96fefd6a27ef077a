/*
 * Forwards focus changes to host with the new hasFocus state; assign host beforehand.
 */
package app.ui.binder.listeners.core.stub

import android.view.View

class StubFocusListener: View.OnFocusChangeListener {
    lateinit var host: (View?, Boolean) -> Unit

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        host(view, hasFocus)
    }
}
