/*
 * Tells the host which group position expanded in an expandable list; ignored while no host is
 * set.
 */
package app.ui.binder.callbacks

import android.widget.ExpandableListView
import shared.host.ui.ViewHost

class GroupExpandListener:ExpandableListView.OnGroupExpandListener
{

	override fun onGroupExpand(groupPosition:Int)
	{
		host?.onGroupExpand(groupPosition)
	}
	var host:ViewHost?=null



}
