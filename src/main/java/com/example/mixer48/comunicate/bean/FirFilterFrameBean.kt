/*
 * Holds one FIR filter setting laid out as an eight-byte frame: bypass type, taps, low and high
 * cut frequencies as two-byte shorts, attenuation and window type. refreshAllData reads a received
 * frame into these fields, and getAllBuff writes them back in the same order. Both convert the
 * two-byte frequencies through DXManagerData.mTransform.
 */
package com.example.mixer48.comunicate.bean

import com.example.mixer48.managers.DXManagerData
import timber.log.Timber

/**
 * FIR
 */
class FirFilterFrameBean {
    /**
     * byte0 = 0   旁路类型
     * byte1 = 1   滤波器阶数
     * byte2 = 2   低切频率
     * byte3 = 3   低切频率
     * byte4 = 4   高切频率
     * byte5 = 5   高切频率
     * byte6 = 6   衰减量
     * byte7 = 7   窗类型
     */
    //旁通类型
    var  bypassType: Byte=16
    //滤波器阶数
    var firTaps: Byte = 0
    //低切频率
    var lowCutFreq: Short = 100
    //高切频率
    var highCutFreq: Short = 100
    //衰减量
    var attdB: Byte = 0
    //窗类型
    var windows: Byte = 0

    fun refreshAllData(byteArray: ByteArray) {
        // Only frames longer than eight bytes are rejected here.
        if (byteArray.size > 8) {
            Timber.e("FirFilterFrameBean数据解析长度异常")
            return
        }

        bypassType = byteArray[0]
        firTaps = byteArray[1]
        //长度
        val bytes = ByteArray(2)
        //低切
        System.arraycopy(byteArray, 2, bytes, 0, 2)
        lowCutFreq = DXManagerData.mTransform.ByteArrayToShort(bytes)
        //高切
        System.arraycopy(byteArray, 4, bytes, 0, 2)
        highCutFreq = DXManagerData.mTransform.ByteArrayToShort(bytes)

        attdB = byteArray[6]
        windows = byteArray[7]
        Timber.d("直通 +$bypassType 低截频率:$lowCutFreq 高:$highCutFreq 窗口:$windows 衰减量:$attdB  ")
    }

    fun getAllBuff(send: (ByteArray) -> Unit) {
        val buff = ByteArray(8)
        buff[0] = bypassType
        buff[1] = firTaps
        // i tracks the write offset; with two-byte results attdB lands at index 6 and windows at
        // 7, the same offsets refreshAllData reads.
        var i = 2
        //低切
        var lowCutBytes = DXManagerData.mTransform.ShortToByteArray(lowCutFreq)
        System.arraycopy(lowCutBytes, 0, buff, i, lowCutBytes.size)
        i += lowCutBytes.size
        //高切
        var highCutBytes = DXManagerData.mTransform.ShortToByteArray(highCutFreq)
        System.arraycopy(highCutBytes, 0, buff, i, highCutBytes.size)
        i += highCutBytes.size

        buff[i] = attdB
        buff[i + 1] = windows

        // The frame is handed to the caller's callback instead of being returned.
        send(buff)
    }

}
