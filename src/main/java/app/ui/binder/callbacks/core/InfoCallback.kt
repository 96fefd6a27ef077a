/*
 * Passes MediaPlayer info notifications to context with the what and extra codes untouched,
 * returning context's Boolean.
 */
package app.ui.binder.callbacks.core

import android.media.MediaPlayer

class InfoCallback: MediaPlayer.OnInfoListener {
    lateinit var context: (MediaPlayer?, Int, Int) -> Boolean

    override fun onInfo(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        return context(player, what, extra)
    }
}
