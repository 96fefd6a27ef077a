/*
 * Relays toolbar menu item clicks to the host, whose result marks the item handled; with no host,
 * false is returned.
 */
package app.ui.binder.callbacks

import android.view.MenuItem
import android.widget.Toolbar
import shared.host.ui.ViewHost

class ToolbarMenuItemClickListener:Toolbar.OnMenuItemClickListener
{

	override fun onMenuItemClick(item:MenuItem?):Boolean
	{
		return host?.onToolbarMenuItemClick(item)?:false
	}
	var host:ViewHost?=null



}
