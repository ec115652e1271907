// Stand-in for Jay-Goo's RangeSeekBar library, written only from how this app calls it.
package com.jaygoo.widget;

/** Callbacks from a {@link RangeSeekBar}; this app only uses the single (left) thumb. */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
