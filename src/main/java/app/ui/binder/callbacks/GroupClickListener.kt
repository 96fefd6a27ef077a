/*
 * Delegates group clicks in an expandable list to the host, whose true result marks the click as
 * handled; returning false without a host lets the list expand or collapse as usual.
 */
package app.ui.binder.callbacks

import android.view.View
import android.widget.ExpandableListView
import shared.host.ui.ExpandableListHost

class GroupClickListener:ExpandableListView.OnGroupClickListener
{

	override fun onGroupClick(parent:ExpandableListView?,v:View?,groupPosition:Int,id:Long):Boolean
	{
		return host?.onGroupClick(parent,v,groupPosition,id)?:false
	}
	var host:ExpandableListHost?=null



}
