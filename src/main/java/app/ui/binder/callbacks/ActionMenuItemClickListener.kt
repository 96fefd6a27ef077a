/*
 * Relays action menu item clicks to the assigned host, returning false while no host is set.
 */
package app.ui.binder.callbacks

import android.view.MenuItem
import android.widget.ActionMenuView
import shared.host.ui.ViewHost

class ActionMenuItemClickListener:ActionMenuView.OnMenuItemClickListener
{

	override fun onMenuItemClick(item:MenuItem?):Boolean
	{
		return host?.onActionMenuItemClick(item)?:false
	}
	var host:ViewHost?=null



}
