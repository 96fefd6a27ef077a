/*
 * Passes a number picker's old and new values to the host after each change, unless no host is
 * set.
 */
package app.ui.binder.callbacks

import android.widget.NumberPicker
import shared.host.ui.ClickableListHost

class ValueChangeListener:NumberPicker.OnValueChangeListener
{

	override fun onValueChange(picker:NumberPicker?,oldVal:Int,newVal:Int)
	{
		host?.onPickerValueChange(picker,oldVal,newVal)
	}
	var host:ClickableListHost?=null



}
