/*
 * A trimming bar with two draggable thumbs, shadows outside them, a frame between them and a play
 * line. It maps thumb positions to start and end times within a duration. refreshView must run
 * once the thumbs are laid out, to record their initial x as drag limits; setDuration then resets
 * the times and layout to those limits. Dragging a thumb clamps it between its limit and the other
 * thumb, resizes its shadow and the frame, and reports times to the Listener once a positive
 * duration is set.
 */
package com.multi.type.rcd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.multi.type.rcd.R;

public class CropView extends FrameLayout {
    private View mShadowLeft;
    private View mShadowRight;
    private View mFrame;
    private View mPlayLine;
    /**
     * Drag limits recorded by refreshView; they stay 0 until it runs.
     */
    private float mLeftCutX;
    private float mRightCutX;
    /**
     * Touch x at ACTION_DOWN, used as the reference point for later moves.
     */
    private float mLastLeftX;
    private float mLastRightX;
    private View mThumbLeft;
    private View mThumbRight;
    /**
     * Ensures refreshView records the limits only once.
     */
    private boolean mRefreshView = false;
    /**
     * A value of -1 means no duration; times are not reported and the play line stays hidden while
     * this is not positive.
     */
    private long mDuration = -1;
    private long mStartTime;
    private long mEndTime;
    private Listener mListener;

    private boolean handleLeftThumbTouch(View v, MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastLeftX = x;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Event x is in the thumb's own coordinates, and the thumb moves with the finger, so
            // the down position stays the reference and is not updated on move.
            float offsetX = x - mLastLeftX;
            // Keeps the left thumb no further left than its limit and no closer to the right thumb
            // than its own width.
            if ((mThumbLeft.getX() + offsetX) < mLeftCutX) {
                mThumbLeft.setX(mLeftCutX);
            } else {
                mThumbLeft.setX(Math.min(mThumbLeft.getX() + offsetX, mThumbRight.getX() - mThumbLeft.getWidth()));
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mShadowLeft.getLayoutParams();
            // The shadow reaches to the middle of the thumb.
            layoutParams.width = (int) mThumbLeft.getX() + mThumbLeft.getWidth() / 2;
            mShadowLeft.setLayoutParams(layoutParams);
            refreshFrame();
            if (mListener != null && mDuration > 0) {
                // Start time is proportional to x over the right limit. With a right limit of 900,
                // x of 300 and duration 60000, the result is 20000.
                mStartTime = (mThumbLeft.getX() == 0 ? 0 : (int) (mThumbLeft.getX() / mRightCutX * mDuration));
                mListener.onUpdateTime(mStartTime, mEndTime);
            }
        }
        return true;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.crop_view, this);
        mShadowLeft = findViewById(R.id.shadow_left);
        mShadowRight = findViewById(R.id.shadow_right);
        mThumbLeft = findViewById(R.id.thumb_left);
        mThumbRight = findViewById(R.id.thumb_right);
        mFrame = findViewById(R.id.frame_panel);
        mPlayLine = findViewById(R.id.play_line);
        initEvent();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        mThumbLeft.setOnTouchListener(this::handleLeftThumbTouch);
        mThumbRight.setOnTouchListener(this::handleRightThumbTouch);
    }

    /**
     * Fits the frame between the shadows: its left margin is the left shadow's width, and its
     * width is what remains, plus half a thumb.
     */
    private void refreshFrame() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
        layoutParams.leftMargin = mShadowLeft.getLayoutParams().width;
        // The frame spans the gap between the two shadows, widened by half a thumb. It reads the
        // shadow widths just set from their layout params, as no layout pass has run since.
        layoutParams.width = getWidth() - mShadowLeft.getLayoutParams().width - mShadowRight.getLayoutParams().width + mThumbRight.getWidth() / 2;
        mFrame.setLayoutParams(layoutParams);
    }

    private boolean handleRightThumbTouch(View v, MotionEvent event) {
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastRightX = x;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float offsetX = x - mLastRightX;
            // Keeps the right thumb no further right than its limit and no closer to the left
            // thumb than that thumb's width.
            if ((mThumbRight.getX() + offsetX) > mRightCutX) {
                mThumbRight.setX(mRightCutX);
            } else {
                mThumbRight.setX(Math.max(mThumbRight.getX() + offsetX, mThumbLeft.getX() + mThumbLeft.getWidth()));
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mShadowRight.getLayoutParams();
            // The shadow covers from the thumb's left edge to the view's right edge, and is never
            // negative.
            layoutParams.width = Math.max((int) (getWidth() - mThumbRight.getX()), 0);
            mShadowRight.setLayoutParams(layoutParams);
            refreshFrame();
            if (mListener != null && mDuration > 0) {
                // End time counts back from the full duration by the distance to the right limit.
                // With a limit of 900, x of 600 and duration 60000, the result is 60000 - 20000 =
                // 40000.
                mEndTime = (mThumbRight.getX() == mRightCutX ? mDuration : (int) (mDuration - (mRightCutX - mThumbRight.getX()) / mRightCutX * mDuration));
                mListener.onUpdateTime(mStartTime, mEndTime);
            }
        }
        return true;
    }

    public interface Listener {
        void onUpdateTime(long startTime, long endTime);
    }

    /**
     * Places the line across the track between the thumbs in proportion to the position. With a
     * width of 1000, thumbs 50 wide, position 30000 and duration 60000, the margin is 50 + 900 ×
     * 0.5 = 500. With no duration, or a position past the end, the line is hidden.
     */
    public void refreshPlayLine(long duration, boolean isPlaying) {
        if (mDuration <= 0 || mDuration < duration) {
            mPlayLine.setVisibility(GONE);
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayLine.getLayoutParams();
        layoutParams.leftMargin = mThumbLeft.getWidth() + (int) ((getWidth() - mThumbLeft.getWidth() - mThumbRight.getWidth()) * (duration * 1.f / mDuration));
        mPlayLine.setLayoutParams(layoutParams);
        mPlayLine.setVisibility(isPlaying ? VISIBLE : View.GONE);
    }

    /**
     * Runs only on the first call, so later calls keep the original limits even if the thumbs have
     * moved.
     */
    public void refreshView() {
        if (mRefreshView) {
            return;
        }
        mRefreshView = true;
        mLeftCutX = mThumbLeft.getX();
        mRightCutX = mThumbRight.getX();
    }

    /**
     * Resets to the full range: times span the whole duration, shadows shrink to thumb width,
     * thumbs return to the limits from refreshView, and the play line is hidden.
     */
    public void setDuration(long duration) {
        mDuration = duration;
        mEndTime = duration;
        mStartTime = 0;
        mLastLeftX = 0;
        mLastRightX = 0;

        // Set shadow width
        ViewGroup.LayoutParams params = mShadowLeft.getLayoutParams();
        params.width = mThumbLeft.getWidth();
        mShadowLeft.setLayoutParams(params);
        params = mShadowRight.getLayoutParams();
        params.width = mThumbRight.getWidth();
        mShadowRight.setLayoutParams(params);

        mThumbLeft.setX(mLeftCutX);
        mThumbRight.setX(mRightCutX);

        mPlayLine.setVisibility(GONE);
        // The frame fills the space between the thumbs through margins, undoing the fixed width
        // set while dragging.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFrame.getLayoutParams();
        layoutParams.leftMargin = mThumbLeft.getWidth();
        layoutParams.rightMargin = mThumbRight.getWidth();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mFrame.setLayoutParams(layoutParams);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
