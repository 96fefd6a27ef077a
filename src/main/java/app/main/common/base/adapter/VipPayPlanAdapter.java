/*
 * Shows VIP purchase plans as a single-choice list, with the first plan selected from
 * construction. Each row shows an optional label, the plan name, its price and a struck-through
 * original price prefixed with the yuan sign. The row's selected state comes from comparing its
 * position with the inherited selectedPosition.
 */
package app.main.common.base.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.multi.type.rcd.R;
import com.multi.type.rcd.loginAndVip.model.VipGoodsModel;

public class VipPayPlanAdapter extends SelectableAdapter<VipGoodsModel, BaseViewHolder> {

    public VipPayPlanAdapter() {
        super(R.layout.item_pay);
        selectedPosition = 0;
    }

    @Override
    public void convert(BaseViewHolder helper, VipGoodsModel item) {
        // The label view is hidden when the model has no label text.
        helper.setVisible(R.id.tv_price_unit, !TextUtils.isEmpty(item.getPaperWork()));
        helper.setText(R.id.tv_price_unit, item.getPaperWork());

        helper.setText(R.id.tv_combo_all, item.getAccName());
        helper.setText(R.id.tv_actual_price, item.getProductPrice());
        if (!TextUtils.isEmpty(item.getProductOriginalPrice())) {
            // For an original price of "30" the view shows "¥30" with strike-through.
            helper.setText(R.id.tv_originalPrice, "\u00a5" + item.getProductOriginalPrice());
            ((TextView) helper.getView(R.id.tv_originalPrice)).setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // The text is cleared so a recycled row does not keep the previous plan's original
            // price.
            helper.setText(R.id.tv_originalPrice, "");
        }

        // The container and its text views all get the same state, so any state-dependent styling
        // on them follows the selection.
        boolean state = selectedPosition == getItemPosition(item);
        helper.getView(R.id.layout).setSelected(state);
        helper.getView(R.id.tv_combo_all).setSelected(state);
        helper.getView(R.id.tv_selling_price).setSelected(state);
        helper.getView(R.id.tv_actual_price).setSelected(state);
    }
}
