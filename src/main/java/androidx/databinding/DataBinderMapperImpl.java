package androidx.databinding;

import android.view.View;

import app.ui.feature.page.binding.DateWheelLayoutBinding;
import app.ui.feature.page.binding.RecyclerLayoutBinding;

import com.multi.type.rcd.R;

/**
 * The layout-to-binding table that the data-binding compiler writes for an app (DataBindingUtil
 * loads it by this name): the app's two binding layouts and their hand-written binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout id to its hand-written binding; any layout id not listed here gives null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.date_layout) return new DateWheelLayoutBinding(component, view);
        if (layoutId == R.layout.recycler_layout) return new RecyclerLayoutBinding(component, view);
        return null;
    }

    /**
     * Layouts with several root views are not handled; every layout id gives null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * Tags have the form "layout/<name>_0"; an unknown tag gives 0, which is never a valid
     * resource id.
     */
    @Override
    public int getLayoutId(String tag) {
        if ("layout/date_layout_0".equals(tag)) return R.layout.date_layout;
        if ("layout/recycler_layout_0".equals(tag)) return R.layout.recycler_layout;
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
