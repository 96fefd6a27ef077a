/*
 * Passes each compound button's checked-state change, with its new value, to the host; nothing
 * happens while host is null.
 */
package app.ui.binder.callbacks

import android.widget.CompoundButton
import shared.host.ui.GestureHost

class CheckedChangeListener:CompoundButton.OnCheckedChangeListener
{

	override fun onCheckedChanged(view:CompoundButton?,isChecked:Boolean)
	{
		host?.onButtonCheckedChange(view,isChecked)
	}
	var host:GestureHost?=null



}
