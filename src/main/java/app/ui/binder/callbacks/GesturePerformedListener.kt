/*
 * Passes a finished gesture and the overlay it was drawn on to the host; with no host set, the
 * gesture is dropped.
 */
package app.ui.binder.callbacks

import android.gesture.Gesture
import android.gesture.GestureOverlayView
import shared.host.ui.GestureHost

class GesturePerformedListener:GestureOverlayView.OnGesturePerformedListener
{

	override fun onGesturePerformed(overlay:GestureOverlayView?,gesture:Gesture?)
	{
		host?.onGestureDrawComplete(overlay,gesture)
	}
	var host:GestureHost?=null



}
