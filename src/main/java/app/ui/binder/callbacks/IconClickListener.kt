/*
 * Forwards a click to the host only when its source is an ImageView; clicks on other views are
 * dropped.
 */
package app.ui.binder.callbacks

import android.view.View
import android.widget.ImageView
import shared.host.ui.ViewHost

class IconClickListener:View.OnClickListener
{

	override fun onClick(view:View?)
	{
		context?.onIconClick(view as? ImageView ?:return)
	}
	var context:ViewHost?=null



}
