/*
 * Shows a list of drawable resource ids as images, with a count badge only on the item whose id
 * equals the feedback icon. setBadgeCount stores the count in a shared field and asks for a rebind
 * of that one item, and convert reads the same field when it binds the feedback row.
 */
package app.main.common.base.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.multi.type.rcd.R;

import java.util.List;

public class BadgeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * Shared by setBadgeCount and convert; a value of zero or less hides the badge.
     */
    public int badge = 0;

    public BadgeAdapter(List<Integer> data) {
        super(R.layout.item_home_badge, data);
    }

    public void setBadgeCount(int badge) {
        // An unchanged count returns early, so no rebind is requested.
        if (this.badge == badge) {
            return;
        }
        this.badge = badge;
        notifyItemChanged(getItemPosition(R.mipmap.home_feedback));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.tv_versions, item);
        TextView badgeView = helper.getView(R.id.ll_version);
        if (item == R.mipmap.home_feedback) {
            if (this.badge > 0) {
                badgeView.setVisibility(View.VISIBLE);
                // Counts above 99 are capped for display: 150 shows "99+", while 42 shows "42".
                badgeView.setText(badge > 99 ? "99+" : "" + badge);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        } else {
            // Every other item hides the badge explicitly, because a recycled view may still show
            // one from an earlier binding.
            badgeView.setVisibility(View.GONE);
        }
    }
}
