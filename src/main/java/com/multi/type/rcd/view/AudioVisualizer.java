/*
 * Draws a row of vertical bars whose heights follow the latest audio bytes. Bytes arrive either
 * through setAudioByteArray or setAudioShortArray, which pad or trim them to 1024 bytes, or from
 * an Android Visualizer waveform listener attached by setAudioSessionId. Each path stores the
 * bytes and invalidates the view. onDraw measures the bars on its first call, then picks new
 * target heights at the start of each three-frame cycle and interpolates toward them. Nothing is
 * drawn until show() sets the gate, and release() frees the Visualizer.
 */
package com.multi.type.rcd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

public class AudioVisualizer extends View {
    /**
     * Number of bars; it sizes mSrcY and mDestY and divides the view width into equal bar slots.
     */
    private static final int POINTS = 80;
    /**
     * Horizontal offset in pixels from the bar centre to each side of the path built by
     * getLinePath, so a line bar is at most twice this wide.
     */
    private static final float LINE_WIDTH = 1.4f;

    /**
     * Latest audio bytes; while this is null or empty, onDraw draws nothing.
     */
    private byte[] mRawAudioBytes;
    /**
     * Frame position within a three-frame cycle; 0 means new target heights are picked on the next
     * draw.
     */
    private int mBatchCount;
    /**
     * A value of -1 marks the bar width as not yet measured, which makes onDraw compute it once.
     */
    private float mBarWidth;
    private Rect mClipBounds;
    private Random mRandom;
    /**
     * Start and target height per bar; drawn heights are interpolated between them.
     */
    private float[] mSrcY;
    private float[] mDestY;
    private Paint mPaint;
    private Visualizer mVisualizer;
    private boolean mDrawLinePath = true;
    private boolean mVisualizationEnabled = false;
    /**
     * Given in dp here and converted once to pixels by init, so after construction it holds
     * pixels.
     */
    private int mPaddingVertical = 16;

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        mBarWidth = -1;
        mBatchCount = 0;
        mRandom = new Random();
        mClipBounds = new Rect();
        mSrcY = new float[POINTS];
        mDestY = new float[POINTS];
        mPaddingVertical = QMUIDisplayHelper.dp2px(context, mPaddingVertical);
    }

    public void hide() {
        mVisualizationEnabled = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are taken on the first draw, when the view already has a width. For example, a
        // width of 800 gives a bar width of 10.
        if (mBarWidth == -1.f) {
            canvas.getClipBounds(mClipBounds);
            mBarWidth = getWidth() * 1.f / POINTS;
            for (int i = 0; i < mSrcY.length; i++) {
                // Bars start collapsed at the bottom of the clip area, so the first cycle grows
                // them from there.
                mSrcY[i] = mClipBounds.bottom;
                mDestY[i] = mSrcY[i];
            }
            // One gradient shared by all bars in line-path mode; its span runs from the top
            // padding to getHeight() minus twice the padding.
            mPaint.setShader(getShader(0, mPaddingVertical, getHeight() - mPaddingVertical * 2));
        }
        if (!mVisualizationEnabled || mRawAudioBytes == null || mRawAudioBytes.length <= 0) {
            return;
        }
        // New targets are chosen only at the start of each cycle; the next two frames reuse them.
        if (mBatchCount == 0) {
            // First set bar height
            float randomDestY = mDestY[mRandom.nextInt(POINTS)];
            for (int i = 0; i < mSrcY.length; i++) {
                // Spreads the bars evenly across the bytes. With 1024 bytes the step is 12.8, so
                // bar 0 reads index 13, and bar 79 reaches 1024, which gets an addition of 0.
                int audioBytesIndex = (int) Math.ceil((i + 1) * (mRawAudioBytes.length * 1.f / POINTS));
                // With height 256, a byte of 0 gives (byte)128 = -128, so the addition is 256 -
                // 256 = 0. A byte of 10 gives (byte)138 = -118, so the addition is 256 - 236 = 20.
                int addition = audioBytesIndex < 1024 ? getHeight() + (byte) (Math.abs(mRawAudioBytes[audioBytesIndex]) + 128) * getHeight() / 128 : 0;
                mSrcY[i] = mDestY[i];
                mDestY[i] = mClipBounds.top + addition;
            }
            mDestY[mSrcY.length - 1] = randomDestY;
        }
        mBatchCount++;
        for (int i = 0; i < mSrcY.length; i++) {
            // Linear interpolation: counts 1, 2 and 3 give fractions 1/3, 2/3 and 1, so each bar
            // reaches its target on the third frame.
            float height = mSrcY[i] + ((mDestY[i] - mSrcY[i]) * (mBatchCount / 3.f));
            // Horizontal centre of slot i.
            float startX = i * mBarWidth + mBarWidth / 2;
            // Centres the bar vertically, shifted down by the padding; stopY removes twice the
            // padding, so the drawn span is height minus twice the padding.
            float startY = (getHeight() - height) / 2 + mPaddingVertical;
            float stopY = startY + height - mPaddingVertical * 2;
            if (mDrawLinePath) {
                canvas.drawPath(getLinePath(startX, startY, stopY), mPaint);
            } else {
                // In plain-line mode each bar gets its own gradient fitted to its own extent.
                mPaint.setShader(getShader(startX, startY, stopY));
                canvas.drawLine(startX, startY, startX, stopY, mPaint);
            }

        }
        // Ends the cycle, so the next draw picks fresh targets.
        if (mBatchCount == 3) {
            mBatchCount = 0;
        }
    }

    /**
     * Does nothing with a null Visualizer, then clears the field so a later setAudioSessionId
     * starts fresh.
     */
    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
        }
        mVisualizer = null;
    }

    /**
     * Normalizes input to 1024 bytes. Longer arrays keep their first 1024 bytes, and an exact fit
     * is stored as the same array. Shorter arrays are centred between random bytes: 1000 bytes get
     * 12 before and 12 after, and 999 bytes get 12 and 13.
     */
    public void setAudioByteArray(byte[] array) {
        int arrayLength = array.length;
        if (arrayLength > 1024) {
            mRawAudioBytes = Arrays.copyOfRange(array, 0, 1024);
        } else if (arrayLength == 1024) {
            mRawAudioBytes = array;
        } else {
            Random random = new Random();
            int leftHeadLength = (1024 - arrayLength) / 2;
            int rightHeadLength = 1024 - leftHeadLength - arrayLength;
            byte[] leftHeadBytes = new byte[leftHeadLength];
            byte[] rightHeadBytes = new byte[rightHeadLength];
            random.nextBytes(leftHeadBytes);
            random.nextBytes(rightHeadBytes);

            ByteBuffer buffer = ByteBuffer.allocate(1024);
            buffer.put(leftHeadBytes);
            // Assign origin bytes array
            buffer.put(array);
            buffer.put(rightHeadBytes);
            mRawAudioBytes = buffer.array();
        }
        invalidate();
    }

    public boolean setAudioSessionId(int audioSessionId) {
        // Any previous Visualizer is released before a new one is attached to the session.
        release();
        try {
            mVisualizer = new Visualizer(audioSessionId);
            // The Visualizer must be disabled while its capture size is changed; it is re-enabled
            // after the listener is set.
            mVisualizer.setEnabled(false);
            int[] captureSizeRange = Visualizer.getCaptureSizeRange();
            // Index 1 of the range is the largest capture size supported.
            mVisualizer.setCaptureSize(captureSizeRange[1]);
            Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    // The captured buffer is stored directly, without the 1024-byte normalization
                    // of setAudioByteArray.
                    mRawAudioBytes = bytes;
                    invalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            };
            // Requests waveform data only, at half the maximum capture rate.
            mVisualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, false);
            mVisualizer.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure is reported as false to the caller.
            return false;
        }
        return true;
    }

    /**
     * Splits each sample low byte first: 0x1234 becomes 0x34 then 0x12. The doubled-length array
     * is then normalized by setAudioByteArray.
     */
    public void setAudioShortArray(short[] array) {
        byte[] bytes = new byte[array.length * 2];
        for (int i = 0; i < array.length; i++) {
            bytes[i * 2] = (byte) (array[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) ((array[i] & 0xFF00) >> 8);
        }
        setAudioByteArray(bytes);
    }

    public void setDrawLinePath(boolean drawLinePath) {
        mDrawLinePath = drawLinePath;
    }

    /**
     * Vertical gradient at x from startY to stopY, light at both ends and darker in the middle;
     * CLAMP repeats the end colours outside that range.
     */
    private Shader getShader(float x, float startY, float stopY) {
        int[] colors = new int[]{Color.parseColor("#9FF9FF"), Color.parseColor("#2F9CFF"), Color.parseColor("#9FF9FF")};
        float[] points = new float[]{0.3f, 0.6f, 9};
        return new LinearGradient(x, startY, x, stopY, colors, points, Shader.TileMode.CLAMP);
    }

    /**
     * Closed six-point shape with tips at startY and stopY, widest between the one-third and
     * two-thirds points. For startY 100 and stopY 160, the sides run from 120 to 140.
     */
    private Path getLinePath(float startX, float startY, float stopY) {
        float first = (stopY - startY) / 3f;
        Path linePath = new Path();
        linePath.moveTo(startX, startY);
        linePath.lineTo(startX - LINE_WIDTH, startY + first);
        linePath.lineTo(startX - LINE_WIDTH, startY + first * 2);
        linePath.lineTo(startX, stopY);
        linePath.lineTo(startX + LINE_WIDTH, startY + first * 2);
        linePath.lineTo(startX + LINE_WIDTH, startY + first);
        linePath.close();
        return linePath;
    }

    /**
     * Enables drawing; bars appear on the next draw that has audio bytes.
     */
    public void show() {
        mVisualizationEnabled = true;
    }

    public AudioVisualizer(Context context) {
        super(context);
        init(context);
    }

    public AudioVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
