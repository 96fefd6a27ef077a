/*
 * Binds each storage plan row with its size, duration in days and formatted current price, and
 * marks the row's container as selected when its position matches the selection kept by
 * SelectableAdapter.
 */
package app.main.common.base.adapter

import android.widget.LinearLayout

import app.util.MathUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.CloudDriveConfig

class CloudDriveConfigAdapter : SelectableAdapter<CloudDriveConfig, BaseViewHolder>(R.layout.item_cloud_config) {
    override fun convert(holder: BaseViewHolder, item: CloudDriveConfig) {

        holder.setText(R.id.tvName, "${item.storageSizeGb}G")
        holder.setText(R.id.tvDurationDays, "${item.durationDays}天")
        holder.setText(R.id.tvCurrentPrice, "${MathUtils.format(item.currentPrice.toDouble())}元")

        val container = holder.getView<LinearLayout>(R.id.llPlanContainer)

        // The selection is checked only here, on each bind, so a row's highlight changes only when
        // that row is bound again.
        container.isSelected = selectedPosition == getItemPosition(item)
    }
}
