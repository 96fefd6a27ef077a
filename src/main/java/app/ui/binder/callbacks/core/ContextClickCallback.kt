/*
 * Forwards context clicks to host and returns its Boolean as the handled flag; assign host first.
 */
package app.ui.binder.callbacks.core

import android.view.View

class ContextClickCallback: View.OnContextClickListener {
    lateinit var host: (View?) -> Boolean

    override fun onContextClick(view: View?): Boolean {
        return host(view)
    }
}
