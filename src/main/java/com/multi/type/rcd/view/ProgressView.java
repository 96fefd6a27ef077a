/*
 * Draws a filled bar from the left edge whose width is the given percentage of the view width, in
 * a paint color that defaults to red. onSizeChanged caches the size that onDraw uses, and
 * setProgress redraws.
 */
package com.multi.type.rcd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private int mWidth;
    private int mHeight;
    private int progress;
    private Paint mPaint;


    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10f);
        mPaint.setColor(Color.RED);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // For a 400 px wide view at progress 25, the bar is 400*25/100 = 100 px wide. progress is
        // not clamped, so callers keep it within 0 to 100.
        canvas.drawRect(0, 0, mWidth * progress / 100f, mHeight, mPaint);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Does not call invalidate, so the new color appears only at the next redraw, such as the next
     * setProgress.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setProgress(int progress) {
        // 设置刷新
        this.progress = progress;
        invalidate();
    }
}
