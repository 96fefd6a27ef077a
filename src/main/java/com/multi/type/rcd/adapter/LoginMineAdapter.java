/*
 * Builds the rows of a menu where each item is a drawable resource id, used both as the row icon
 * and as the row's identity. The message row also shows an unread badge, which setUnreadCount
 * feeds.
 */
package com.multi.type.rcd.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.multi.type.rcd.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int unreadCount;

    public LoginMineAdapter(List<Integer> data) {
        super(R.layout.item_mine, data);
        unreadCount = 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, Integer data) {
        helper.setImageResource(R.id.iv_icon, data);
        // The separator is hidden only on the last row.
        helper.setGone(R.id.v_seperator, getItemPosition(data) == getItemCount() - 1);

        TextView tvReadPoint = helper.getView(R.id.tv_read_point);
        // The Integer item is unboxed here, so this compares resource id values.
        if (data == (R.mipmap.icon_msg)) {
            if (unreadCount > 0) {
                tvReadPoint.setVisibility(View.VISIBLE);
                // Counts above 99 are capped, so 150 shows "99+" and 7 shows "7".
                String s = unreadCount > 99 ? "99+" : "" + unreadCount;
                tvReadPoint.setText(s);
            } else {
                tvReadPoint.setVisibility(View.GONE);
            }
        } else {
            tvReadPoint.setVisibility(View.GONE);
        }
    }

    public void setUnreadCount(int unreadCount) {
        if (this.unreadCount == unreadCount) {
            return;
        }

        this.unreadCount = unreadCount;
        // Only the message row is redrawn; an unchanged count returns early with no refresh.
        notifyItemChanged(getItemPosition(R.mipmap.icon_msg));
    }
}
