// Stand-in for Jay-Goo's RangeSeekBar library, written only from how this app calls it.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A single-thumb slider over a float range. Horizontal: left = min, right = max.
 * {@link VerticalRangeSeekBar}: bottom = min, top = max.
 */
public class RangeSeekBar extends View {
    private static final int TRACK_COLOR = 0xFFBDBDBD;
    private static final int ACCENT_COLOR = 0xFF2196F3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SeekBar leftSeekBar = new SeekBar();
    private float minProgress = 0f;
    private float maxProgress = 100f;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // The attrs reach only View here, so the rsb_ attributes that the library reads from
        // layout XML (such as its range, mode and colors) have no effect in this stub. The range
        // is always 0 to 100 until setRange is called, and the colors stay fixed.
        super(context, attrs);
    }

    /** Sets the value range; minInterval is unused with a single thumb. The value is re-clamped. */
    public void setRange(float min, float max, float minInterval) {
        minProgress = Math.min(min, max);
        maxProgress = Math.max(min, max);
        leftSeekBar.progress = clamp(leftSeekBar.progress);
        invalidate();
    }

    public float getMinProgress() {
        return minProgress;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setProgress(float value) {
        setProgress(value, true);
    }

    /** Clamps value into the range and moves the thumb; notifies the listener only if notify. */
    public void setProgress(float value, boolean notify) {
        leftSeekBar.progress = clamp(value);
        invalidate();
        if (notify && listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, false);
        }
    }

    public void setOnRangeChangedListener(OnRangeChangedListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int longSide = dp(200);
        int shortSide = dp(32);
        int w = isVertical() ? shortSide : longSide;
        int h = isVertical() ? longSide : shortSide;
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = thumbRadius();
        float half = dp(2);
        float fraction = fraction();
        int alpha = isEnabled() ? 0xFF : 0x60;
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        float cx, cy;
        paint.setStyle(Paint.Style.FILL);
        if (isVertical()) {
            cx = (left + right) / 2f;
            float start = bottom - r, end = top + r;
            cy = start + (end - start) * fraction;
            drawTrack(canvas, cx - half, end, cx + half, start, TRACK_COLOR, alpha);
            drawTrack(canvas, cx - half, cy, cx + half, start, ACCENT_COLOR, alpha);
        } else {
            cy = (top + bottom) / 2f;
            float start = left + r, end = right - r;
            cx = start + (end - start) * fraction;
            drawTrack(canvas, start, cy - half, end, cy + half, TRACK_COLOR, alpha);
            drawTrack(canvas, start, cy - half, cx, cy + half, ACCENT_COLOR, alpha);
        }
        paint.setColor(ACCENT_COLOR);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, r * 0.4f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                setFromTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                setFromTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setFromTouch(MotionEvent event) {
        float r = thumbRadius();
        float fraction;
        if (isVertical()) {
            float start = getHeight() - getPaddingBottom() - r;
            float length = start - getPaddingTop() - r;
            fraction = length > 0 ? (start - event.getY()) / length : 0f;
        } else {
            float start = getPaddingLeft() + r;
            float length = getWidth() - getPaddingRight() - r - start;
            fraction = length > 0 ? (event.getX() - start) / length : 0f;
        }
        fraction = Math.max(0f, Math.min(1f, fraction));
        leftSeekBar.progress = clamp(minProgress + fraction * (maxProgress - minProgress));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, leftSeekBar.progress, true);
        }
    }

    private void drawTrack(Canvas canvas, float l, float t, float r, float b, int color, int alpha) {
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawRect(l, t, r, b, paint);
    }

    private float fraction() {
        float span = maxProgress - minProgress;
        return span > 0 ? (leftSeekBar.progress - minProgress) / span : 0f;
    }

    private float clamp(float value) {
        return Math.max(minProgress, Math.min(maxProgress, value));
    }

    private float thumbRadius() {
        return dp(10);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private boolean isVertical() {
        return this instanceof VerticalRangeSeekBar;
    }
}
