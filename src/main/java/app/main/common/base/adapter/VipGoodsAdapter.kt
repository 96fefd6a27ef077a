/*
 * Shows purchasable VIP products as selectable cards. The selected position gets a distinct
 * background, and each card shows the current price, a struck-through original price and the
 * product name.
 */
package app.main.common.base.adapter

import android.graphics.Paint
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.loginAndVip.model.VipGoodsModel

class VipGoodsAdapter : SelectableAdapter<VipGoodsModel, BaseViewHolder>(R.layout.list_item_purchasers) {

    init {
        // The first product is selected from the start.
        selectedPosition = 0
    }
    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        if (getItemPosition(item) == selectedPosition) {
            holder.setBackgroundResource(R.id.viewItemBackground, R.mipmap.bg_vip_right_select)
        } else {
            holder.setBackgroundResource(R.id.viewItemBackground, R.mipmap.bg_vip_right)
        }

        holder.setText(R.id.tvPrice, item.productPrice)

        val strikePrice = holder.getView<TextView>(R.id.tvPriceOriginal)
        // ORing the flag keeps the other paint flags and is harmless when a reused view already
        // has strike-through set.
        strikePrice.paintFlags = strikePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.setText(R.id.tvPriceOriginal, "原价:¥${item.productOriginalPrice}")

        holder.setText(R.id.tvTitle, item.productName)
    }
}
