/*
 * Forwards each click's view to context, which must be assigned first.
 */
package app.ui.binder.listeners.core.stub

import android.view.View

class ClickListener: View.OnClickListener {
    lateinit var context: (View?) -> Unit

    override fun onClick(view: View?) {
        context(view)
    }
}
