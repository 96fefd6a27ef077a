/*
 * Relays a picker's date change to the host as year, month and day, with the month still
 * zero-based as DatePicker supplies it; skipped when no host is set.
 */
package app.ui.binder.callbacks

import android.widget.DatePicker
import shared.host.ui.ExpandableListHost

class DateChangedListener:DatePicker.OnDateChangedListener
{

	override fun onDateChanged(view:DatePicker?,year:Int,monthOfYear:Int,dayOfMonth:Int)
	{
		context?.onDateSpecified(view,year,monthOfYear,dayOfMonth)
	}
	var context:ExpandableListHost?=null



}
