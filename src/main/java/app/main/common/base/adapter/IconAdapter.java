/*
 * Shows each item, a drawable resource id, as an image in the item_icon layout; the data is
 * supplied by the caller after construction.
 */
package app.main.common.base.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.multi.type.rcd.R;

public class IconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public IconAdapter() {
        super(R.layout.item_icon);
    }

    @Override
    public void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.tv_subhead, item);
    }
}
