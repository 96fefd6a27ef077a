/*
 * Forwards each RatingBar change to host with the new rating and fromUser, which is false for
 * changes set in code.
 */
package app.ui.binder.callbacks.core

import android.widget.RatingBar

class RatingCallback: RatingBar.OnRatingBarChangeListener {
    lateinit var host: (RatingBar?, Float, Boolean) -> Unit

    override fun onRatingChanged(
            ratingBar: RatingBar?, rating: Float,
            fromUser: Boolean) {

        host(ratingBar, rating, fromUser)
    }
}
