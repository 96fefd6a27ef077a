/*
 * Binds a layout whose root is a LinearLayout and which contains a ConstraintLayout and a
 * RecyclerView, finding each view once so callers reach them through fields. The public
 * constructor maps the view tree into a three-slot array, and the second constructor casts those
 * slots into the base class fields. The dirty-flag methods keep the data-binding contract even
 * though the layout binds nothing.
 */
package app.ui.feature.page.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.multi.type.rcd.R;

public class RecyclerLayoutBinding extends RecyclerLayoutBindingBase   {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is reserved for the root, so ids start at 1; the view with id linearLayout fills
        // slot 1, which the constructor casts to ConstraintLayout and stores as constraintLayout.
        sViewsWithIds.put(R.id.linearLayout, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
    }
    /**
     * Starts with every bit set, so the binding counts as pending until invalidateAll or
     * executeBindings resets it.
     */
    public long mDirtyFlags = -1L;

    public RecyclerLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the slot count: the root plus the two ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public RecyclerLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
        );
        // Clears the root view's layout tag before setRootTag stores this binding on the root
        // view.
        this.linearLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, which only clears the flag since nothing
        // is bound.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, which hasPendingBindings and executeBindings also touch
        // under the same lock.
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
