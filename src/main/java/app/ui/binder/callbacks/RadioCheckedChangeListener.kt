/*
 * Passes the radio group and its newly checked id to the host; does nothing while host is null.
 */
package app.ui.binder.callbacks

import android.widget.RadioGroup
import shared.host.ui.GestureHost

class RadioCheckedChangeListener:RadioGroup.OnCheckedChangeListener
{

	override fun onCheckedChanged(group:RadioGroup?,checkedId:Int)
	{
		host?.onRadioCheckedChange(group,checkedId)
	}
	var host:GestureHost?=null



}
