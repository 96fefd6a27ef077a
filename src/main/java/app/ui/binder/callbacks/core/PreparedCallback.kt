/*
 * Calls context when MediaPlayer reports it is prepared, passing the player; set context before
 * preparing.
 */
package app.ui.binder.callbacks.core

import android.media.MediaPlayer

class PreparedCallback: MediaPlayer.OnPreparedListener {
    lateinit var context: (MediaPlayer?) -> Unit

    override fun onPrepared(player : MediaPlayer?) {
        context(player)
    }
}
