/*
 * Forwards scroll changes to host.
 */
package app.ui.binder.callbacks.core

import android.view.View

class ScrollCallback: View.OnScrollChangeListener {
    lateinit var host: (View?, Int, Int, Int, Int) -> Unit

    override fun onScrollChange(
            v: View?, scrollX: Int, scrollY: Int,
            oldScrollX: Int, oldScrollY: Int) {
        // Both new and old offsets are passed on, so host can derive the step: scrollY 120 after
        // 100 means 20 pixels down.
        host(v, scrollX, scrollY, oldScrollX, oldScrollY)
    }
}
