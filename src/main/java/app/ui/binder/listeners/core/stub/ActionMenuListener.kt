/*
 * Forwards ActionMenuView item clicks to host and returns host's Boolean; the parameter named view
 * holds the clicked MenuItem.
 */
package app.ui.binder.listeners.core.stub

import android.view.MenuItem

import androidx.appcompat.widget.ActionMenuView

class ActionMenuListener: ActionMenuView.OnMenuItemClickListener {
    lateinit var host: (MenuItem?) -> Boolean

    override fun onMenuItemClick(view: MenuItem?): Boolean {
        return host(view)
    }
}
