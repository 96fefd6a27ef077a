/*
 * Forwards every view click to the host, without filtering by view type.
 */
package app.ui.binder.callbacks

import android.view.View
import shared.host.ui.ViewHost

class ViewClickListener:View.OnClickListener
{

	override fun onClick(view:View?)
	{
		context?.onViewClick(view)
	}
	var context:ViewHost?=null



}
