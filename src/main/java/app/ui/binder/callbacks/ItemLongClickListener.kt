/*
 * Delegates adapter item long clicks to the host, whose result decides whether the long click is
 * consumed; false is returned when no host is set.
 */
package app.ui.binder.callbacks

import android.view.View
import android.widget.AdapterView
import shared.host.ui.ExpandableListHost

class ItemLongClickListener:AdapterView.OnItemLongClickListener
{

	override fun onItemLongClick(parent:AdapterView<*>?,view:View?,position:Int,id:Long):Boolean
	{
		return host?.onItemLongClick(parent,view,position,id)?:false
	}
	var host:ExpandableListHost?=null



}
