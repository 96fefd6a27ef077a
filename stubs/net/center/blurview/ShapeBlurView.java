// Stand-in for ShapeBlurView (net.center.blurview): instead of blurring what lies under it, it
// covers it with a translucent white fill.
package net.center.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ShapeBlurView extends View {

    public ShapeBlurView(Context context) {
        this(context, null);
    }

    public ShapeBlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The blur and shape attributes given in XML are ignored here.
        setBackgroundColor(0xE6FFFFFF);
    }
}
