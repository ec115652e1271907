/*
 * Volume limits per channel: eight input and eight output ranges, each 0 to 48 by default.
 */
package com.example.mixer48.comunicate.bean

class ChRange {
    class VolRange {
        //最小
        var min: Byte = DataConstant.ZERO
        //最大
        var max: Byte = 48
    }

    var mInVolRange = Array(8) { VolRange() }
    var mOutVolRange = Array(8) { VolRange() }

}
