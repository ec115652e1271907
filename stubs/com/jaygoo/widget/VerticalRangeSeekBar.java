// Stand-in for Jay-Goo's RangeSeekBar library, written only from how this app calls it.
package com.jaygoo.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A {@link RangeSeekBar} laid out vertically: bottom is the minimum, top the maximum. */
public class VerticalRangeSeekBar extends RangeSeekBar {
    public VerticalRangeSeekBar(Context context) {
        super(context);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
