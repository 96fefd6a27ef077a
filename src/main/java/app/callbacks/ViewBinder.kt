/*
 * Attaches ViewEvents click and result listeners to a given View.
 */
package app.callbacks

import android.view.View

interface ViewBinder {
    fun bind(
        button: View,
        clickHandler: ViewEvents.ClickListener,
        resultCallback: ViewEvents.ResultListener
    )
}
