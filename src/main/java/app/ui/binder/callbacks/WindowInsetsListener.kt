/*
 * Lets the host observe the window insets being applied, then returns those insets unchanged
 * whether or not a host is set.
 */
package app.ui.binder.callbacks

import android.view.View
import android.view.WindowInsets
import shared.host.ui.GestureHost

class WindowInsetsListener:View.OnApplyWindowInsetsListener
{

	override fun onApplyWindowInsets(v:View?,insets:WindowInsets?):WindowInsets?
	{

		host?.onWindowApplyInsets(v,insets)
		return insets
	}

	var host:GestureHost?=null



}
