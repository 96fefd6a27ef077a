/*
 * Holds final references to the five views of the date-wheel layout: the wheel, the closing area,
 * the start and end labels and the root row. A subclass looks the views up once and passes them to
 * the constructor. After that, callers read these public fields instead of searching the view
 * tree.
 */
package app.ui.feature.page.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class DateWheelLayoutBindingBase extends ViewDataBinding  {

    @NonNull
    public final com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout dateWheelLayout;
    @NonNull
    public final android.widget.LinearLayout actionLayout;
    @NonNull
    public final android.widget.TextView startTextView;
    @NonNull
    public final android.widget.TextView endTextView;
    @NonNull
    public final android.widget.LinearLayout linearLayout;

    public DateWheelLayoutBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout dateWheelLayout
        , android.widget.LinearLayout actionLayout
        , android.widget.TextView startTextView
        , android.widget.TextView endTextView
        , android.widget.LinearLayout linearLayout
    ) {
        // _localFieldCount tells the data-binding base how many observable fields to track; the
        // subclass passes zero.
        super(_bindingComponent, _root, _localFieldCount);
        this.dateWheelLayout = dateWheelLayout;
        this.actionLayout = actionLayout;
        this.startTextView = startTextView;
        this.endTextView = endTextView;
        this.linearLayout = linearLayout;
    }
}
