/*
 * Holds one EQ band (freq, level, bw, the shf_db flag byte and type) and converts it to and from
 * an eight-byte layout: bytes 0-1 freq, 2-3 level, 4-5 bw, 6 shf_db, 7 type. refreshData reads
 * that layout and loadAll writes it in the same order, so a buffer round-trips field for field.
 * Both directions convert shorts through DXManagerData.mTransform, so byte order is whatever that
 * transform uses. Bit 7 of shf_db is read and set as an on/off flag apart from the lower bits.
 */
package com.example.hmdevice8080.model

import com.example.mixer48.managers.DXManagerData
import timber.log.Timber
import java.io.Serializable

class PublicEQ : Serializable {
    var freq: Short = 0
    var level: Short = 0
    var type: Byte = 0
    var bw: Short = 9
    var shf_db:Byte =1;
    /**
     * The byte is sign-extended before the shift, but the mask keeps only bit 0 of the result, so
     * 0x81 (stored as -127) reads 1 and 0x01 reads 0.
     */
    fun getShfDbIsOpen():Boolean{
        return (((shf_db.toInt() shr 7) and 0x01) == 1)
    }
    fun setShfDbValue(isOpen:Boolean){
        var bits:Int = shf_db.toInt();

        // Sets or clears bit 7 only, keeping bits 0-6; for example 0x05 with isOpen true becomes
        // 0x85, which toByte stores as -123, and clearing it gives back 0x05.
        bits = if (isOpen) bits or 128 else bits and 127
        shf_db = bits.toByte();
    }

    /**
     * Index i holds bit i of shf_db as 0 or 1, so the default value 1 gives [1,0,0,0,0,0,0,0].
     */
    fun getShfDbByteArray():ByteArray{
        val byteArray =ByteArray(8);
        byteArray[0] = if(shf_db.toInt() and (1 shl 0) == (1 shl 0))1 else 0;
        byteArray[1] = if(shf_db.toInt() and (1 shl 1) == (1 shl 1))1 else 0;
        byteArray[2] = if(shf_db.toInt() and (1 shl 2) == (1 shl 2))1 else 0;
        byteArray[3] = if(shf_db.toInt() and (1 shl 3) == (1 shl 3))1 else 0;
        byteArray[4] = if(shf_db.toInt() and (1 shl 4) == (1 shl 4))1 else 0;
        byteArray[5] = if(shf_db.toInt() and (1 shl 5) == (1 shl 5))1 else 0;
        byteArray[6] = if(shf_db.toInt() and (1 shl 6) == (1 shl 6))1 else 0;
        byteArray[7] = if(shf_db.toInt() and (1 shl 7) == (1 shl 7))1 else 0;
        return byteArray;
    }

    /**
     * byteArray must hold at least eight bytes; byteBuf is reused for each two-byte short.
     */
    fun refreshData(byteArray: ByteArray) {
        var byteBuf = ByteArray(2)

        System.arraycopy(byteArray, 0, byteBuf, 0, byteBuf.size)
        freq = DXManagerData.mTransform.ByteArrayToShort(byteBuf)
        System.arraycopy(byteArray, 2, byteBuf, 0, byteBuf.size)
        level = DXManagerData.mTransform.ByteArrayToShort(byteBuf)
        System.arraycopy(byteArray, 4, byteBuf, 0, byteBuf.size)
        bw = DXManagerData.mTransform.ByteArrayToShort(byteBuf)
        if (bw != 9.toShort()) {
            Timber.d("dadadada")
        }
        shf_db = byteArray[6];
        type = byteArray[7]
    }

    val loadAll: ByteArray
        get() {
            var byteReturn = ByteArray(NEED_BYTE_SIZE)
            val freqBytes = DXManagerData.mTransform.ShortToByteArray(freq)
            System.arraycopy(freqBytes, 0, byteReturn, 0, freqBytes.size)
            // Offsets advance by each returned array's size, so with two-byte shorts shf_db lands
            // at index 6 and type at index 7.
            var nStartIndex = freqBytes.size
            val levelBytes = DXManagerData.mTransform.ShortToByteArray(level)
            System.arraycopy(levelBytes, 0, byteReturn, nStartIndex, levelBytes.size)
            nStartIndex += levelBytes.size
            val bwBytes = DXManagerData.mTransform.ShortToByteArray(bw)
            System.arraycopy(bwBytes, 0, byteReturn, nStartIndex, bwBytes.size)
            nStartIndex += bwBytes.size
            byteReturn[nStartIndex++] = shf_db;
            byteReturn[nStartIndex] = type
            return byteReturn
        }

    companion object {
        const val NEED_BYTE_SIZE = 8
    }
}
