/*
 * Reports each gain or loss of focus on a view to the host, when one is set.
 */
package app.ui.binder.callbacks

import android.view.View
import shared.host.ui.GestureHost

class FocusChangeListener:View.OnFocusChangeListener
{

	override fun onFocusChange(view:View?,hasFocus:Boolean)
	{
		context?.onViewFocusChange(view,hasFocus)
	}
	var context:GestureHost?=null



}
