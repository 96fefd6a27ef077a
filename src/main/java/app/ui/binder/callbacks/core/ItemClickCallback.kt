/*
 * Forwards AdapterView item clicks to context.
 */
package app.ui.binder.callbacks.core

import android.view.View
import android.widget.AdapterView

class ItemClickCallback: AdapterView.OnItemClickListener {
    lateinit var context: (AdapterView<*>?, View?, Int, Long) -> Unit

    override fun onItemClick(
            parent: AdapterView<*>?,
            view: View?, position: Int,
            id: Long) {

        // position is the row's index in the adapter and id is its row id; both pass through
        // unchanged.
        context(parent, view,
                position, id)
    }
}
