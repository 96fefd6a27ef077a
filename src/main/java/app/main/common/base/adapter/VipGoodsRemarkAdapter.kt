/*
 * Binds VIP products with the same card logic as VipGoodsAdapter, but uses its own layout and also
 * fills in each product's remark text.
 */
package app.main.common.base.adapter

import android.graphics.Paint
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.loginAndVip.model.VipGoodsModel

class VipGoodsRemarkAdapter : SelectableAdapter<VipGoodsModel, BaseViewHolder>(R.layout.list_item_purchasers_remark) {

    init {
        selectedPosition = 0
    }
    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        // The selection is compared only on bind, so a card's background changes only when that
        // card is bound again.
        if (getItemPosition(item) == selectedPosition) {
            holder.setBackgroundResource(R.id.viewItemBackground, R.mipmap.bg_vip_right_select)
        } else {
            holder.setBackgroundResource(R.id.viewItemBackground, R.mipmap.bg_vip_right)
        }

        holder.setText(R.id.tvPrice, item.productPrice)

        val strikePrice = holder.getView<TextView>(R.id.tvPriceOriginal)
        // Strike-through is applied on every bind, and the OR leaves existing flags intact.
        strikePrice.paintFlags = strikePrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.setText(R.id.tvPriceOriginal, "原价:¥${item.productOriginalPrice}")

        holder.setText(R.id.tvTitle, item.productName)

        // The remark is shown as given, with nothing added around it.
        holder.setText(R.id.tvRemarkContent, item.remark)
    }
}
