/*
 * Turns a byte into an Int by parsing its ByteUtils.byteToHex text in base 16.
 */
package com.example.mixer48.util

/**
 * Byte、int、String 之间转换
 */

fun Byte.hexToInt(): Int {
    return java.lang.Integer.parseInt(ByteUtils.byteToHex(this), 16)
}
