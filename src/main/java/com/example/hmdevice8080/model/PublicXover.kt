/*
 * Maps three values to and from a four-byte layout: bytes 0-1 hold hl_freq, converted through
 * DXManagerData.mTransform, byte 2 holds hl_type and byte 3 holds hl_oct. refreshData reads and
 * allDataBuf writes the same order, and allDataBuf returns a new array on each read.
 */
package com.example.hmdevice8080.model

import com.example.mixer48.managers.DXManagerData
import java.io.Serializable

class PublicXover : Serializable {
    var hl_freq: Short = 0
    var hl_type: Byte = 0
    var hl_oct: Byte = 0

    fun refreshData(byteData: ByteArray) {
        val byteBuf = ByteArray(2)
        System.arraycopy(byteData, 0, byteBuf, 0, 2)
        hl_freq = DXManagerData.mTransform.ByteArrayToShort(byteBuf)
        hl_type = byteData[2]
        hl_oct = byteData[3]
    }

    val allDataBuf: ByteArray
        get() {
            val byteData = ByteArray(4)
            var startIndex = 0
            val byteBuf = DXManagerData.mTransform.ShortToByteArray(hl_freq)
            System.arraycopy(byteBuf, 0, byteData, startIndex, byteBuf.size)
            startIndex += byteBuf.size
            byteData[startIndex] = hl_type
            byteData[startIndex + 1] = hl_oct
            return byteData
        }
}
