/*
 * Tells the host which group position collapsed in an expandable list; ignored while no host is
 * set.
 */
package app.ui.binder.callbacks

import android.widget.ExpandableListView
import shared.host.ui.ViewHost

class GroupCollapseListener:ExpandableListView.OnGroupCollapseListener
{

	override fun onGroupCollapse(groupPosition:Int)
	{
		host?.onGroupCollapse(groupPosition)
	}
	var host:ViewHost?=null



}
