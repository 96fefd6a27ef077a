/*
 * Forwards each chronometer tick to the host if one is set; ticks that arrive with no host are
 * dropped.
 */
package app.ui.binder.callbacks

import android.widget.Chronometer
import shared.host.ui.ViewHost

class ChronometerTickListener:Chronometer.OnChronometerTickListener
{

	override fun onChronometerTick(chronometer:Chronometer?)
	{
		host?.onChronometerTick(chronometer)
	}
	var host:ViewHost?=null



}
