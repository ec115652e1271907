package com.example.mixer48.comunicate.dxbean

import com.example.hmdevice8080.model.PublicEQ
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
     * The size is fixed here at construction, and the 160-byte frame assumes it stays 10.
     */
    var inEQ: Array<PublicEQ> = Array(mEqNum) { PublicEQ() }
    var inGEQ: Array<GeqBean> = Array(32) { GeqBean() }

    /**
     * Must follow the inEQ and inGEQ initializers, which run in declaration order.
     */
    init {
        initEqData()
    }

    override fun getSingleEQDataBuf(eqPosition: Int, sendData: (type: Byte, buf: ByteArray) -> Unit) {
        val buf = inEQ[eqPosition].loadAll
        sendData(1.toByte(), buf)
    }

    /**
     * Reads the same 160-byte layout getAllDataBuf writes; a shorter array makes arraycopy throw
     * partway, leaving the fields already read updated.
     */
    override fun refreshAllData(ch: Int, byteArray: ByteArray) {
        var index = 0
        name = ByteArray(8)
        System.arraycopy(byteArray, 0, name, 0, name.size)
        index += name.size

        mute = byteArray[index++]
        polar = byteArray[index++]
        var b = ByteArray(2)
        System.arraycopy(byteArray, index, b, 0, b.size)
        gain = DXManagerData.mTransform.ByteArrayToShort(b)
        index += b.size

        b = ByteArray(2)
        System.arraycopy(byteArray, index, b, 0, b.size)
        delay = DXManagerData.mTransform.ByteArrayToShort(b)
        index += b.size

        noisegate = byteArray[index++]
        none = byteArray[index++]

        // Fresh PublicEQ objects replace the old ones, so earlier references to a band keep the
        // old values.
        for (i in inEQ.indices) {
            b = ByteArray(8)
            System.arraycopy(byteArray, index, b, 0, b.size)
            val e = PublicEQ()
            e.refreshData(b)
            inEQ[i] = e
            index += b.size
        }

        for (b_eq in inGEQ.indices) {
            b = ByteArray(2)
            System.arraycopy(byteArray, index, b, 0, b.size)
            val bean = GeqBean()
            bean.level = DXManagerData.mTransform.ByteArrayToShort(b)
            inGEQ[b_eq] = bean
            index += b.size
        }
        // Runs after both tables are parsed so the display reflects the new frame.
        upDataOscilloscopeData(ch)
    }

    override fun getAllDataBuf(sendData: (type: Byte, buf: ByteArray) -> Unit) {
        var index = 0
        // 160 = 8 name + 8 from getLoadDataBuf1 + 10 EQ bands × 8 + 32 GEQ bands × 2, the same
        // layout refreshAllData reads.
        val buf = ByteArray(160)
        System.arraycopy(name, 0, buf, index, name.size)
        index += name.size

        // The callback runs before getLoadDataBuf1 returns, so index has moved past these 8 bytes
        // before the EQ loop starts writing.
        getLoadDataBuf1 { _, sizeBuff ->
            System.arraycopy(sizeBuff, 0, buf, index, sizeBuff.size)
            index += sizeBuff.size
        }

        for (ieq in inEQ) {
            val b_eq = ieq.loadAll
            System.arraycopy(b_eq, 0, buf, index, b_eq.size)
            index += b_eq.size
        }
        for (b_eq in inGEQ) {
            val geqBean = DXManagerData.mTransform.ShortToByteArray(b_eq.level)
            System.arraycopy(geqBean, 0, buf, index, geqBean.size)
            index += geqBean.size
        }
        sendData(1.toByte(), buf)
    }

    override fun getGeqBuf(geqPosition: Int, sendData: (type: Byte, num: Byte, buf: ByteArray) -> Unit) {
        val buf = DXManagerData.mTransform.ShortToByteArray(inGEQ[geqPosition].level)
        // GEQ band ids are numbered from 12
        sendData(1.toByte(), (12 + geqPosition).toByte(), buf)
    }

    /**
     * Fixed 8-byte block: mute, polar, 2-byte gain, 2-byte delay, noisegate, none. It is shared by
     * getAllDataBuf, so changing it changes the full frame.
     */
    override fun getLoadDataBuf1(sendData: (type: Byte, buf: ByteArray) -> Unit) {
        var j = 0
        val buf = ByteArray(8)
        buf[j++] = mute
        buf[j++] = polar

        var b = DXManagerData.mTransform.ShortToByteArray(gain)
        System.arraycopy(b, 0, buf, j, b.size)
        j += b.size

        b = DXManagerData.mTransform.ShortToByteArray(delay)
        System.arraycopy(b, 0, buf, j, b.size)
        j += b.size

        buf[j++] = noisegate
        buf[j++] = none

        sendData(1.toByte(), buf)
    }

    override fun saveSingleEqData(eqPosition: Int, eq: EqParam) {
        // An out-of-range position is logged and ignored rather than throwing.
        if (eqPosition >= inEQ.size) {
            Timber.e("buf1 保存点异常")
            return
        }
        val dxEq = inEQ[eqPosition]
        dxEq.freq = eq.freq
        dxEq.level = eq.gain
        dxEq.bw = eq.q
        dxEq.type = eq.type
        dxEq.shf_db = eq.shf_db
    }

    /**
     * A null argument leaves that field unchanged; none is never stored.
     */
    override fun saveChBufIdOneData(polar: Byte?, mute: Byte?, gain: Short?, delayValue: Short?, noise: Byte?, none: Byte?) {
        polar?.let { this.polar = polar }
        mute?.let { this.mute = mute }
        gain?.let { this.gain = gain }
        delayValue?.let { this.delay = delayValue }
        noise?.let { this.noisegate = noise }
    }

    override fun saveInGEQData(eqPosition: Int, eq: EqParam) {
        val dxEq = inGEQ[eqPosition]
        dxEq.level = eq.gain
    }

    override fun upDataOscilloscopeData(ch: Int) {
        for (i in inEQ.indices) {
            // Bands at or past the filter's filterSize are not drawn; the level goes to gain and
            // bw goes to q.
            if (i < DefData.InFilter[ch].filterSize) {
                val gl = DefData.InFilter[ch].getFilter(i)
                gl.gain = inEQ[i].level
                gl.freq = inEQ[i].freq
                gl.shf_db = inEQ[i].shf_db
                gl.q = inEQ[i].bw
                DefData.InFilter[ch].UpdatePoint(i)
            }
        }
        upDataInBalOscilloscopeData(ch)
    }


    /**
     * Bands 0 to 7 are type 2 at level 200 on 30, 50, 100, 200, 500, 1000, 2000 and 5000; the
     * remaining bands are type 8 at 20 with level 0.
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

    override var mMute: Byte
        get() = mute
        set(value) {
        this.mute = value
    }

    override var mGain: Int
        get() = gain.toInt()
        set(value) {
        // toShort keeps the low 16 bits, so 40000 becomes -25536.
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
     * This bean holds no limiter fields, so limiter setters store nothing and the getters report
     * 0.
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

    override fun initInBalEqData() {
        for (i in inGEQ.indices) {
            inGEQ[i].level = 200
        }
    }

    override fun upDataInBalOscilloscopeData(ch: Int) {

    }
}
