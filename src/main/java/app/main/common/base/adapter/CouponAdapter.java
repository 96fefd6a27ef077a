/*
 * Binds each coupon model to a row by loading the image at its getRetUrl() with Glide into the
 * row's image view; the list itself is supplied later by the caller, as CouponDialog does with
 * setList.
 */
package app.main.common.base.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.multi.type.rcd.R;
import com.multi.type.rcd.loginAndVip.model.CouponModel;

public class CouponAdapter extends BaseQuickAdapter<CouponModel, BaseViewHolder> {
    public CouponAdapter() {
        super(R.layout.item_coupon);
    }

    @Override
    public void convert(BaseViewHolder helper, CouponModel item) {
        Glide.with(getContext()).load(item.getRetUrl()).into((ImageView) helper.getView(R.id.img));
    }
}
