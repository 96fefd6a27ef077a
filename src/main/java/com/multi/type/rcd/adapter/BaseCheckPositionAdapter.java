/*
 * Single-selection list adapter that keeps one selected index and redraws only the old and new
 * rows when the selection moves.
 */
package com.multi.type.rcd.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * only support single select
 */
public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    /**
     * As an int field this starts at 0, so the first row counts as selected until it is changed.
     */
    protected int selectedPosition;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseCheckPositionAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public T getSelectedItem() {
        // Checked against the data item count; any index outside that range yields null.
        if (selectedPosition >= 0 && selectedPosition < getDefItemCount()) {
            return getItem(selectedPosition);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return false;
        }

        // An index past the end is refused without any change: with 4 items, position 5 fails
        // because 5 > 3.
        if (position > getItemCount() - 1) {
            return false;
        }

        int old = selectedPosition;
        selectedPosition = position;

        // Both rows rebind, so the old row drops its checked look and the new row shows it.
        notifyItemChanged(old);
        notifyItemChanged(selectedPosition);
        return true;
    }
}
