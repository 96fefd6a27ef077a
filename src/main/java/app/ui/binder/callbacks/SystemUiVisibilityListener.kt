/*
 * Forwards system UI visibility changes to the host as the raw integer flags, unchanged; ignored
 * while no host is set.
 */
package app.ui.binder.callbacks

import android.view.View
import shared.host.ui.ViewHost

class SystemUiVisibilityListener:View.OnSystemUiVisibilityChangeListener
{

	override fun onSystemUiVisibilityChange(visibility:Int)
	{
		host?.onSystemUiVisibilityChange(visibility)
	}
	var host:ViewHost?=null



}
