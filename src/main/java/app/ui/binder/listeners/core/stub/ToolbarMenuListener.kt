/*
 * Forwards Toolbar menu item clicks to host and returns host's Boolean, marking whether the click
 * was handled.
 */
package app.ui.binder.listeners.core.stub

import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

class ToolbarMenuListener:Toolbar.OnMenuItemClickListener {
    lateinit var host: (MenuItem?) -> Boolean

    override fun onMenuItemClick(item: MenuItem?): Boolean {
        return host(item)
    }
}
