/*
 * Notifies the host that a view stub has inflated, passing it neither the stub nor the inflated
 * view.
 */
package app.ui.binder.callbacks

import android.view.View
import android.view.ViewStub
import shared.host.ui.GestureHost

class InflateListener:ViewStub.OnInflateListener
{

	override fun onInflate(stub:ViewStub?,inflated:View?)
	{
		host?.onInflate()
	}
	var host:GestureHost?=null



}
