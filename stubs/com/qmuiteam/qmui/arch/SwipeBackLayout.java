// Stand-in for QMUI's arch SwipeBackLayout: the frame QMUIActivity puts around its content. The
// swipe gesture itself is not rebuilt; the switch the app turns off is kept.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean enableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    static SwipeBackLayout wrap(View content) {
        SwipeBackLayout layout = new SwipeBackLayout(content.getContext());
        layout.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setEnableSwipeBack(boolean enable) {
        enableSwipeBack = enable;
    }
}
