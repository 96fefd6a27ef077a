/*
 * Holds final references to the recycler layout's root LinearLayout, its ConstraintLayout and its
 * RecyclerView. The subclass constructor sets them once, so callers use these fields rather than
 * looking views up.
 */
package app.ui.feature.page.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class RecyclerLayoutBindingBase extends ViewDataBinding  {

    /**
     * Filled from the view whose id is linearLayout.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final android.widget.LinearLayout linearLayout;

    public RecyclerLayoutBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout constraintLayout
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , android.widget.LinearLayout linearLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.constraintLayout = constraintLayout;
        this.recyclerView = recyclerView;
        this.linearLayout = linearLayout;
    }
}
