/*
 * Forwards a click to the host only when the clicked view is a Button; clicks on other views are
 * ignored.
 */
package app.ui.binder.callbacks

import android.view.View
import android.widget.Button
import shared.host.ui.ViewHost

class ButtonClickListener:View.OnClickListener
{

	override fun onClick(view:View?)
	{
		context?.onButtonClick(view as? Button ?:return)
	}
	var context:ViewHost?=null



}
