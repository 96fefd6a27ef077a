/*
 * Adapts ExpandableListView child clicks to a function. Every argument, including the group and
 * child positions and the row id, goes to host unchanged, and host's Boolean becomes the
 * listener's result.
 */
package app.ui.binder.callbacks.core

import android.view.View
import android.widget.ExpandableListView

class ChildClickCallback: ExpandableListView.OnChildClickListener {
    lateinit var host: (ExpandableListView?, View?, Int, Int, Long) -> Boolean

    override fun onChildClick(parent: ExpandableListView?,
                              childView: View?,
                              groupPosition: Int,
                              childPosition: Int,
                              id: Long): Boolean {
        return host(parent, childView,
                groupPosition, childPosition, id)
    }
}
