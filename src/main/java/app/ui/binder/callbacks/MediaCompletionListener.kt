/*
 * Notifies the host when a media player finishes playback, if a host has been assigned.
 */
package app.ui.binder.callbacks

import android.media.MediaPlayer
import shared.host.ui.ViewHost

class MediaCompletionListener:MediaPlayer.OnCompletionListener
{

	var context:ViewHost?=null
	override fun onCompletion(mediaPlayer:MediaPlayer?)
	{
		context?.onMediaCompleted(mediaPlayer)
	}
}
