/*
 * A ScrollView whose touch scrolling can be switched off with setCanScroll; while off, it consumes
 * touch events instead of scrolling.
 */
package com.multi.type.rcd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ContentScrollView extends ScrollView {
    private boolean mCanScroll = true;

    public ContentScrollView(Context context) {
        super(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true without calling super marks the event handled, so the ScrollView's own
        // touch-scroll handling never runs.
        if (!mCanScroll) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public ContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
