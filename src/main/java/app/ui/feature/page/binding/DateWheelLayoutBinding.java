package app.ui.feature.page.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.multi.type.rcd.R;

/**
 * Binding for a layout with a date wheel, start and end TextViews, the area below them that
 * closes the popup (actionLayout), and a root LinearLayout.
 */
public class DateWheelLayoutBinding extends DateWheelLayoutBindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; the four ids take slots 1 to 4, so the wheel goes in slot 2 and the
        // closing area in slot 1.
        sViewsWithIds.put(R.id.actionLayout, 1);
        sViewsWithIds.put(R.id.dateWheelLayout, 2);
        sViewsWithIds.put(R.id.startTextView, 3);
        sViewsWithIds.put(R.id.endTextView, 4);
    }
    public long mDirtyFlags = -1L;

    public DateWheelLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the array size: the root plus the four mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public DateWheelLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast order must follow the parameter order of the base constructor, not the slot
        // numbers.
        super(bindingComponent, root, 0
            , (com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
        );
        this.linearLayout.setTag(null);
        setRootTag(root);
        // Marks the binding pending so executeBindings runs once on the first frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
