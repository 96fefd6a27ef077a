/*
 * Base adapter that tracks one selected position for single-choice lists. setSelectedPosition
 * moves the selection and rebinds the old and new rows. Subclasses compare each item's position
 * with selectedPosition in convert, and getSelectedItem returns the chosen item or null.
 */
package app.main.common.base.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class SelectableAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    /**
     * Java's default makes this 0 unless a subclass sets it.
     */
    public int selectedPosition; // 选中的位置

    public SelectableAdapter(int layoutResId) {
        super(layoutResId);
    }

    public SelectableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public T getSelectedItem() {
        // Out-of-range values, for example -1, give null instead of an index error.
        if (selectedPosition >= 0 && selectedPosition < getDefItemCount()) {
            return getItem(selectedPosition);
        }
        return null;
    }

    public boolean setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return false;
        }
        // Only positions beyond the last item are rejected: with 3 items, 3 returns false while 2
        // is accepted.
        if (position > (getItemCount() - 1)) {
            return false;
        }

        // The old position is kept so that both the row losing the selection and the row gaining
        // it are rebound.
        int lastPosition = selectedPosition;
        selectedPosition = position;

        // 更新选中
        notifyItemChanged(lastPosition);
        notifyItemChanged(selectedPosition);

        return true;
    }
}
