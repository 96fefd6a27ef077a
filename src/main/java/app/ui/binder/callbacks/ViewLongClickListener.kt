/*
 * Forwards view long clicks to the host, and returns false when no host is set.
 */
package app.ui.binder.callbacks

import android.view.View
import shared.host.ui.ViewHost

class ViewLongClickListener:View.OnLongClickListener
{

	override fun onLongClick(view:View?):Boolean
	{
		return context?.onViewLongClick(view)?:false
	}
	var context:ViewHost?=null



}
