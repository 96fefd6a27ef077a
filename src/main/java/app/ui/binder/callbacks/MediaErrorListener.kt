/*
 * Hands a media player error, with its what and extra codes, to the host; the false returned
 * without a host makes the player go on to report completion.
 */
package app.ui.binder.callbacks

import android.media.MediaPlayer
import shared.host.ui.ClickableListHost

class MediaErrorListener:MediaPlayer.OnErrorListener
{

	var context:ClickableListHost?=null
	override fun onError(mediaPlayer:MediaPlayer?,what:Int,extra:Int):Boolean
	{

		return context?.onMediaError(mediaPlayer,what,extra)?:false
	}
}
