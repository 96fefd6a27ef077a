/*
 * Shows each model's title as a single text row in a selectable list.
 */
package app.main.common.base.adapter

import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.CommonModel

class CommonModelAdapter : SelectableAdapter<CommonModel, BaseViewHolder>(R.layout.item_common_pancent) {

    init {
        // Position 0 is the starting selection, so the first row counts as chosen before the user
        // picks one.
        selectedPosition = 0
    }
    override fun convert(holder: BaseViewHolder, item: CommonModel) {
        val content = holder.getView<TextView>(R.id.tvContent)
        content.text = item.title
    }
}
