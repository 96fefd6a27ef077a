/*
 * Holds the selection state that picker subclasses share: an ordered list of chosen items, seeded
 * from parameter.pickerData at construction, and a checked row position whose changes rebind both
 * affected rows.
 */
package app.media.picker.adapter

import app.media.picker.adapter.BasePickerAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter

abstract class SelectionAdapter(
    val parameter: MediaPickerParameter,
    val listener: SelectionCallback,
    layoutId: Int
) : BaseQuickAdapter<MediaModel, BaseViewHolder>(layoutId), BasePickerAdapter {

    /**
     * The order matters, because subclasses show each item's index plus one as its number; lookups
     * match items through equals.
     */
    val selectedItems = ArrayList<MediaModel>()

    // Refreshes both the previously and the newly checked row.
    var checkedPosition: Int = -1
        set(value) {
            if (value == field) return
            val oldValue = field
            field = value
            notifyItemChanged(oldValue)
            notifyItemChanged(field)
        }

    init {
        selectedItems.addAll(parameter.pickerData)
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the adapter's
     * selection.
     */
    fun selectedList(): ArrayList<MediaModel> {
        return selectedItems
    }

    fun getSelectedCount(): Int {
        return selectedItems.size
    }

    fun currentPosition(): Int {
        return checkedPosition
    }

}
