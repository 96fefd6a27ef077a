/*
 * Forwards number picker scroll-state changes, such as idle or flinging, to the host when one is
 * set.
 */
package app.ui.binder.callbacks

import android.widget.NumberPicker
import shared.host.ui.GestureHost

class ScrollListener:NumberPicker.OnScrollListener
{

	override fun onScrollStateChange(view:NumberPicker?,scrollState:Int)
	{
		host?.onPickerStateChange(view,scrollState)
	}
	var host:GestureHost?=null



}
