// Stand-in for Jay-Goo's RangeSeekBar library, written only from how this app calls it.
package com.jaygoo.widget;

/** State of one thumb of a {@link RangeSeekBar}: its current value in the bar's range. */
public class SeekBar {
    float progress;

    SeekBar() {
    }

    public float getProgress() {
        return progress;
    }
}
