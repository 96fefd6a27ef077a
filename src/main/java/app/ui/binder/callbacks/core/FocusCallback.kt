/*
 * Forwards focus gains and losses to context, with hasFocus telling which; context must be set
 * first.
 */
package app.ui.binder.callbacks.core

import android.view.View

class FocusCallback: View.OnFocusChangeListener {
    lateinit var context: (View?, Boolean) -> Unit

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        context(view, hasFocus)
    }
}
