/*
 * Carries a channel index, a message and the channel type, input by default.
 */
package com.example.mixer48.bean

import com.example.mixer48.managers.ChType

class ChEventBean {
    var mCh = 0
    var mess = ""
    var mChType = ChType.IN_CH
}
