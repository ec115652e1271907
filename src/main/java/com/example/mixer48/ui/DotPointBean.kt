/*
 * Holds one matrix dot: its selection state, hit rectangle and sequential index.
 */
package com.example.mixer48.ui

import android.graphics.RectF

class DotPointBean {
    var mSel = false
    var mRectF = RectF()
    var mIndex: Int = 0
}
