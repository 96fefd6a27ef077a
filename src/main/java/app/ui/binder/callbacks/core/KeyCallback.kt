/*
 * Forwards key events and their key code to context; its Boolean tells the view whether the key
 * was consumed.
 */
package app.ui.binder.callbacks.core

import android.view.KeyEvent
import android.view.View

class KeyCallback: View.OnKeyListener {
    lateinit var context: (View?, Int, KeyEvent?) -> Boolean

    override fun onKey(view: View?, key: Int, event: KeyEvent?): Boolean {
        return context(view, key, event)
    }
}
