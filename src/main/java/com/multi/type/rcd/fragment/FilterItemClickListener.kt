/*
 * Handles picks in a filter popup by updating the label TextView and passing the chosen
 * CommonModel to the callback.
 */
package com.multi.type.rcd.fragment

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.multi.type.rcd.entity.CommonModel
import com.multi.type.rcd.view.CommonListPopupWindow

class FilterItemClickListener(
    private val view : TextView,
    private val defaultText : String,
    private val callback : (CommonModel) -> Unit,
) : CommonListPopupWindow.ItemClickListener {

    /**
     * 选中项
     */
    override fun onItemClick(window: CommonListPopupWindow, adapter: BaseQuickAdapter<*, *>, view: View, index: Int) {
        // The adapter must hold CommonModel items, or this cast throws.
        val item = adapter.getItem(index) as CommonModel
        // An id of 0 resets the label to defaultText, and the callback still receives the item in
        // both branches.
        if (item.id == 0) {
            this.view.text = defaultText
            callback.invoke(item)
        } else {
            this.view.text = item.title
            callback.invoke(item)
        }
    }
}
