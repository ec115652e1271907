package com.example.mixer48.util

object ByteUtils {
    /** Two upper-case hex digits, e.g. 0xA9 gives "A9". */
    @JvmStatic
    fun byteToHex(b: Byte): String = String.format("%02X", b.toInt() and 0xFF)

    /** Every byte as two hex digits, separated by spaces. */
    @JvmStatic
    fun bytes2HexStr(bytes: ByteArray): String = bytes.joinToString(" ") { byteToHex(it) }
}
