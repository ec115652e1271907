/*
 * Holds one input channel's settings and converts them to and from a fixed byte layout.
 * refreshAllData reads a received buffer in this order: an 8-byte name, an 8-byte block of single
 * fields, each EQ band's PublicEQ.NEED_BYTE_SIZE bytes, then 2 bytes per GEQ band. getAllDataBuf
 * writes the same order back and reuses getLoadDataBuf1 for the 8-byte block. The save methods
 * change fields in place, and upDataOscilloscopeData copies the EQ bands into DefData.InFilter for
 * the channel.
 */
package com.example.mixer48.comunicate.dxbean

import com.example.hmdevice8080.model.PublicEQ
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.comunicate.bean.GeqBean
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.oscilloscope.DefData
import com.example.mixer48.oscilloscope.EqParam
import timber.log.Timber

open class InPutData : InOutBaseBean() {

    var name = ByteArray(8)
    var mute: Byte = 1 //静音
    var polar: Byte = 0 //极性
    var gain: Short = 0 //增益
    var delay: Short = 0 //延时
    var noisegate: Byte = 0 //噪声门
    var none: Byte = 0

    /**
     * The array has 10 bands because the mEqNum getter returns a constant with no backing field,
     * so it is usable while the object is still being built.
     */
    var inEQ: Array<PublicEQ> = Array(mEqNum) { PublicEQ() }
    var inGEQ: Array<GeqBean> = Array(32) { GeqBean() }

    /**
     * This block must stay below the inEQ initializer, because Kotlin runs initializers in order
     * and initEqData writes into inEQ.
     */
    init {
        initEqData()
    }

    override fun getSingleEQDataBuf(eqPosition: Int, sendData: (type: Byte, buf: ByteArray) -> Unit) {
        sendData(DataConstant.DT_IN_CH, inEQ[eqPosition].loadAll)
    }

    /**
     * The buffer needs at least 8 + 8 + 10 × NEED_BYTE_SIZE + 64 bytes, or System.arraycopy
     * throws; ch must also be a valid index into DefData.InFilter. Every band is replaced with a
     * new object rather than updated in place.
     */
    override fun refreshAllData(ch: Int, byteArray: ByteArray) {
        var index = 0
        name = ByteArray(8)
        System.arraycopy(byteArray, 0, name, 0, name.size)
        index += name.size

        // These 8 bytes follow the order written by getLoadDataBuf1: mute, polar, gain (2), delay
        // (2), noisegate, none; mTransform decides the byte order of each short.
        mute = byteArray[index++]
        polar = byteArray[index++]
        var subBuf = ByteArray(2)
        System.arraycopy(byteArray, index, subBuf, 0, subBuf.size)
        gain = DXManagerData.mTransform.ByteArrayToShort(subBuf)
        index += subBuf.size

        subBuf = ByteArray(2)
        System.arraycopy(byteArray, index, subBuf, 0, subBuf.size)
        delay = DXManagerData.mTransform.ByteArrayToShort(subBuf)
        index += subBuf.size

        noisegate = byteArray[index++]
        none = byteArray[index++]

        for (i in inEQ.indices) {
            subBuf = ByteArray(PublicEQ.NEED_BYTE_SIZE)
            System.arraycopy(byteArray, index, subBuf, 0, subBuf.size)
            val eq = PublicEQ()
            eq.refreshData(subBuf)
            inEQ[i] = eq
            index += subBuf.size
        }

        for (i in inGEQ.indices) {
            subBuf = ByteArray(2)
            System.arraycopy(byteArray, index, subBuf, 0, subBuf.size)
            val bean = GeqBean()
            bean.level = DXManagerData.mTransform.ByteArrayToShort(subBuf)
            inGEQ[i] = bean
            index += subBuf.size
        }
        upDataOscilloscopeData(ch)
    }

    override fun getAllDataBuf(sendData: (type: Byte, buf: ByteArray) -> Unit) {
        var index = 0
        val buf = ByteArray(DXManagerData.DX_IN_STRUCTURE_SIZE)
        System.arraycopy(name, 0, buf, index, name.size)
        index += name.size

        // The callback runs before getLoadDataBuf1 returns, so index has already moved past the
        // 8-byte block when the EQ loop starts.
        getLoadDataBuf1 { _, loadBuf ->
            System.arraycopy(loadBuf, 0, buf, index, loadBuf.size)
            index += loadBuf.size
        }

        for (eq in inEQ) {
            val eqBytes = eq.loadAll
            System.arraycopy(eqBytes, 0, buf, index, eqBytes.size)
            index += eqBytes.size
        }
        for (geq in inGEQ) {
            val levelBytes = DXManagerData.mTransform.ShortToByteArray(geq.level)
            System.arraycopy(levelBytes, 0, buf, index, levelBytes.size)
            index += levelBytes.size
        }
        sendData(DataConstant.DT_IN_CH, buf)
    }

    override fun getGeqBuf(geqPosition: Int, sendData: (type: Byte, num: Byte, buf: ByteArray) -> Unit) {
        // GEQ band ids are numbered from 12
        sendData(DataConstant.DT_IN_CH, (12 + geqPosition).toByte(), DXManagerData.mTransform.ShortToByteArray(inGEQ[geqPosition].level))
    }

    /**
     * Builds only the 8 single-value bytes. For example, mute sits at byte 0, gain at bytes 2–3
     * and none at byte 7.
     */
    override fun getLoadDataBuf1(sendData: (type: Byte, buf: ByteArray) -> Unit) {
        var j = 0
        val buf = ByteArray(8)
        buf[j++] = mute
        buf[j++] = polar

        var shortBytes = DXManagerData.mTransform.ShortToByteArray(gain)
        System.arraycopy(shortBytes, 0, buf, j, shortBytes.size)
        j += shortBytes.size

        shortBytes = DXManagerData.mTransform.ShortToByteArray(delay)
        System.arraycopy(shortBytes, 0, buf, j, shortBytes.size)
        j += shortBytes.size

        buf[j++] = noisegate
        buf[j++] = none

        sendData(DataConstant.DT_IN_CH, buf)
    }

    override fun saveSingleEqData(eqPosition: Int, eq: EqParam) {
        // Only the upper bound is checked; a negative position throws from the array access.
        if (eqPosition >= inEQ.size) {
            Timber.e("buf1 保存点异常")
            return
        }
        // EqParam.gain is stored as level and EqParam.q as bw; upDataOscilloscopeData maps them
        // back the same way.
        val dxEq = inEQ[eqPosition]
        dxEq.freq = eq.freq
        dxEq.level = eq.gain
        dxEq.bw = eq.q
        dxEq.type = eq.type
        dxEq.shf_db = eq.shf_db
    }

    /**
     * A null argument leaves its field unchanged, so callers can update one value, such as mute
     * alone, by passing null for the rest.
     */
    override fun saveChBufIdOneData(polar: Byte?, mute: Byte?, gain: Short?, delayValue: Short?, noise: Byte?, none: Byte?) {
        polar?.let { this.polar = polar }
        mute?.let { this.mute = mute }
        gain?.let { this.gain = gain }
        delayValue?.let { this.delay = delayValue }
        noise?.let { this.noisegate = noise }
    }

    override fun saveInGEQData(eqPosition: Int, eq: EqParam) {
        // Only the stored level changes here; getGeqBuf builds the message for one band from this
        // value.
        inGEQ[eqPosition].level = eq.gain
    }

    override fun upDataOscilloscopeData(ch: Int) {
        for (i in inEQ.indices) {
            // Bands at or beyond the channel's filterSize are skipped, and UpdatePoint(i) is
            // called after each band is copied.
            if (i < DefData.InFilter[ch].filterSize) {
                val oscFilter = DefData.InFilter[ch].getFilter(i)
                oscFilter.gain = inEQ[i].level
                oscFilter.freq = inEQ[i].freq
                oscFilter.shf_db = inEQ[i].shf_db
                oscFilter.q = inEQ[i].bw
                DefData.InFilter[ch].UpdatePoint(i)
            }
        }
        upDataInBalOscilloscopeData(ch)
    }


    /**
     * Bands 0–7 get type 2, level 200 and shf_db 1 at 30, 50, 100, 200, 500, 1000, 2000 and 5000.
     * Bands 8 and 9 get type 8, freq 20 and level 0.
     */
    override fun initEqData() {
        for (i in inEQ.indices) {
            val eq = PublicEQ()
            val type: Byte
            var level = 0
            val freq: Int
            var shf_db: Byte? = 1
            when (i) {
                0 -> {
                    type = 2
                    level = 200
                    freq = 30
                }
                1 -> {
                    type = 2
                    level = 200
                    freq = 50
                }
                2 -> {
                    type = 2
                    level = 200
                    freq = 100
                }
                3 -> {
                    type = 2
                    level = 200
                    freq = 200
                }
                4 -> {
                    type = 2
                    level = 200
                    freq = 500
                }
                5 -> {
                    type = 2
                    level = 200
                    freq = 1000
                }
                6 -> {
                    type = 2
                    level = 200
                    freq = 2000
                }
                7 -> {
                    type = 2
                    level = 200
                    freq = 5000
                }
                else -> {
                    type = 8
                    freq = 20
                    // unused bands keep PublicEQ's default shelf setting
                    shf_db = null
                }
            }
            eq.type = type
            eq.level = level.toShort()
            eq.freq = freq.toShort()
            shf_db?.let { eq.shf_db = it }
            inEQ[i] = eq
        }
    }

    /**
     * These properties give the base class access to the fields above. The getters and setters
     * read and write those fields directly.
     */
    override var mMute: Byte
        get() = mute
        set(value) {
        this.mute = value
    }

    /**
     * toShort keeps only the low 16 bits, so setting 70000 stores 4464.
     */
    override var mGain: Int
        get() = gain.toInt()
        set(value) {
        this.gain = value.toShort()
    }

    override var mDelay: Short
        get() = delay
        set(value) {
        this.delay = value
    }

    override var mPolar: Byte
        get() = polar
        set(value) {
        this.polar = value
    }

    override var mNoisegate: Byte
        get() = noisegate
        set(value) {
        this.noisegate = value
    }

    /**
     * mLimA, mLimR, mLimRa, mLimEn and mLimT always read 0 here, and their setters discard the
     * value.
     */
    override var mLimA: Byte
        get() = 0
        set(value) {

    }

    override var mLimR: Byte
        get() = 0
        set(value) {

    }

    override var mLimRa: Byte
        get() = 0
        set(value) {

    }

    override var mLimEn: Byte
        get() = 0
        set(value) {

    }

    override var mLimT: Short
        get() = 0
        set(value) {

    }

    override val mEqNum
        get() = 10

    /**
     * Sets all 32 GEQ levels to 200, the same level initEqData gives bands 0–7. The init block
     * calls only initEqData, so this method does not run at construction.
     */
    override fun initInBalEqData() {
        for (i in inGEQ.indices) {
            inGEQ[i].level = 200
        }
    }

    override fun upDataInBalOscilloscopeData(ch: Int) {

    }
}
