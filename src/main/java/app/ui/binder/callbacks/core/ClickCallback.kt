/*
 * Forwards each click's view to context; set context before any click.
 */
package app.ui.binder.callbacks.core

import android.view.View

class ClickCallback: View.OnClickListener {
    lateinit var context: (View?) -> Unit

    override fun onClick(view: View?) {
        context(view)
    }
}
