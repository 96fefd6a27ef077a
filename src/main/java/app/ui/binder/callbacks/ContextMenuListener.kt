/*
 * Hands the view, menu and menu info from each context menu creation to the host, in that order,
 * which differs from the callback's own argument order; no host means no effect.
 */
package app.ui.binder.callbacks

import android.view.ContextMenu
import android.view.View
import shared.host.ui.ClickableListHost

class ContextMenuListener:View.OnCreateContextMenuListener
{

	override fun onCreateContextMenu(menu:ContextMenu?,view:View?,menuInfo:ContextMenu.ContextMenuInfo?)
	{
		context?.onContextMenuCreate(view,menu,menuInfo)
	}
	var context:ClickableListHost?=null



}
