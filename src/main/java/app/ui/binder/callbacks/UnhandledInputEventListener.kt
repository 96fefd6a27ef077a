/*
 * Gives the host the input events a TV view did not handle; the false returned when no host is set
 * leaves the event unconsumed.
 */
package app.ui.binder.callbacks

import android.media.tv.TvView
import android.view.InputEvent
import shared.host.ui.ViewHost

class UnhandledInputEventListener:TvView.OnUnhandledInputEventListener
{

	override fun onUnhandledInputEvent(event:InputEvent?):Boolean
	{
		return host?.onInputEventUnhandle(event)?:false
	}
	var host:ViewHost?=null



}
