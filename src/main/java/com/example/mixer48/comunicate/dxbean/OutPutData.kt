/*
 * Holds one output channel's settings (name, mute, polarity, gain, delay, source bits, limiter,
 * two crossover points, ten EQ bands, four mix volumes) and converts them to and from the device's
 * byte layout. getAllDataBuf builds the full record in a fixed field order, and refreshAllData
 * reads that same order back, so the two must change together. The smaller builders each emit one
 * block tagged with DataConstant.DT_OUT_CH, some with a block number too. After parsing, the EQ
 * and crossover values are copied into this channel's entry in the shared DefData.OutFilter list.
 */
package com.example.mixer48.comunicate.dxbean

import com.example.hmdevice8080.model.PublicEQ
import com.example.hmdevice8080.model.PublicXover
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.oscilloscope.DefData
import com.example.mixer48.oscilloscope.EqParam
import com.example.mixer48.util.ByteUtils

import timber.log.Timber
import kotlin.experimental.and
import kotlin.experimental.or

open class OutPutData:InOutBaseBean() {
    var name:ByteArray = ByteArray(8)//八个字节
    var mute:Byte = 1
    var gain:Short = 0//short
    var polar: Byte = 0
    var delay:Short = 0//short
    var source:Byte = 0
    var filter_type:Byte = 0
    var lim_t:Short = 300
    var lim_a:Byte = 0
    var lim_r:Byte = 0
    var lim_ra:Byte = 0
    /**
     * Reserved bytes; refreshAllData fills them from the device and getAllDataBuf writes them back
     * unchanged, keeping later fields at their offsets.
     */
    var empty:ByteArray = ByteArray(2)
    var lim_en:Byte = 0
    var xover: Array<PublicXover> = Array(2) { PublicXover() }
    var empty2:ByteArray = ByteArray(4)
    /**
     * mEqNum is an overridden getter read during construction, so a subclass override runs before
     * that subclass's own fields are initialised and must not depend on them.
     */
    var outEQ: Array<PublicEQ> = Array(mEqNum) { PublicEQ() }
    var mix_a_vol:Byte = 0
    var mix_b_vol:Byte = 0
    var mix_c_vol:Byte = 0
    var mix_d_vol:Byte = 0
    /**
     * Runs after the field initialisers, so initEqData replaces all ten freshly created bands, and
     * the crossovers start at 20 and 20000, matching EQ slots 8 and 9.
     */
    init {
        initEqData()
        xover.forEachIndexed { index, publicXover ->
            if (index == 0){
                xover[index].hl_freq = 20
            }else{
                xover[index].hl_freq = 20000
            }
        }
    }

    override var mDelay: Short
        get() {
      return delay
    }
        set(value) {
        this.delay = value
    }

    override var mPolar: Byte
        get() {
        return polar
    }
        set(value) {
        polar = value
    }

    /**
     * The Int is narrowed with toShort, so values outside the Short range wrap, e.g. 40000 becomes
     * -25536.
     */
    override var mGain: Int
        get() {
        return gain.toInt()
    }

        set(value) {
      gain = value.toShort()
    }

    override var mMute: Byte
        get() {
        return mute
    }
        set(value) {
        mute = value
    }

    override var mLimEn: Byte
        get() {
        return lim_en
    }
        set(value) {
        lim_en = value
    }

    override var mLimT: Short
        get() {
        return lim_t
    }
        set(value) {
        lim_t = value
    }

    override var mLimA: Byte
        get() {
        return lim_a
    }
        set(value) {
        lim_a = value
    }

    override var mLimR: Byte
        get() {
        return lim_r
    }
        set(value) {
        lim_r = value
    }

    override var mLimRa: Byte
        get() {
        return lim_ra
    }
        set(value) {
        lim_ra = value
    }

    /**
     * Fixed at 10; upDataOscilloscopeData treats the last two slots as the crossover positions.
     */
    override val mEqNum: Int
        get() {
       return 10
    }



    override fun getAllDataBuf(sendData: (Byte,ByteArray) -> Unit) {
        var offset = 0
        // The buffer size comes from a constant: if the fields written below exceed it, arraycopy
        // throws; if they fall short, the tail stays zero.
        val buf = ByteArray(DXManagerData.DX_OUT_STRUCTURE_SIZE)
        System.arraycopy(name, 0, buf, offset, name.size)
        offset += name.size
        // The lambda advances the captured offset, so getLoadDataBuf1's 8-byte block lands
        // straight after the 8-byte name, at offset 8.
        getLoadDataBuf1(sendData = { chBufId: Byte, data: ByteArray ->
            System.arraycopy(data, 0, buf, offset, data.size)
            offset += data.size
        })

        val bufLim_t = DXManagerData.mTransform.ShortToByteArray(lim_t)
        System.arraycopy(bufLim_t, 0, buf, offset, bufLim_t.size)
        offset += bufLim_t.size

        buf[offset++] = lim_a
        buf[offset++] = lim_r
        buf[offset++] = lim_ra
        System.arraycopy(empty, 0, buf, offset, empty.size)
        offset += empty.size
        buf[offset++] = lim_en
        xover.forEach {
            val subBuf = it.allDataBuf
            System.arraycopy(subBuf, 0, buf, offset, subBuf.size)
            offset += subBuf.size
        }
        // Each band contributes its loadAll bytes, while refreshAllData reads
        // PublicEQ.NEED_BYTE_SIZE bytes per band, so those two sizes must agree.
        outEQ.forEach {
            val subBuf = it.loadAll
            System.arraycopy(subBuf, 0, buf, offset, subBuf.size)
            offset += subBuf.size
        }
        buf[offset++] = mix_a_vol
        buf[offset++] = mix_b_vol
        buf[offset++] = mix_c_vol
        buf[offset++] = mix_d_vol
        System.arraycopy(empty2, 0, buf, offset, empty2.size)
        offset += empty2.size
        // The whole record goes out as one call, tagged with the output channel type.
        sendData(DataConstant.DT_OUT_CH,buf)
    }



    /**
     * buf must hold the whole record in getAllDataBuf's order; a shorter buffer makes arraycopy or
     * indexing throw partway through, leaving earlier fields already overwritten.
     */
    override fun refreshAllData(ch: Int, buf: ByteArray) {
        var index = 0
        System.arraycopy(buf, index, name, 0, name.size)
        index += name.size
        mute = buf[index++]
        polar = buf[index++]
        // One 2-byte scratch array is reused for gain, delay and lim_t; each copy fully overwrites
        // it before conversion.
        var subBuf = ByteArray(2)
        System.arraycopy(buf, index, subBuf, 0, subBuf.size)
        gain = DXManagerData.mTransform.ByteArrayToShort(subBuf)
        index += 2
        System.arraycopy(buf, index, subBuf, 0, subBuf.size)
        delay = DXManagerData.mTransform.ByteArrayToShort(subBuf)
        index += 2
        source = buf[index++]
        filter_type = buf[index++]
        System.arraycopy(buf, index, subBuf, 0, subBuf.size)
        lim_t = DXManagerData.mTransform.ByteArrayToShort(subBuf)
        index += 2
        lim_a = buf[index++]
        lim_r = buf[index++]
        lim_ra = buf[index++]
        System.arraycopy(buf, index, empty, 0, empty.size)
        index += empty.size
        lim_en = buf[index++]
        // Each crossover takes 4 bytes, the same share getOutXoverDataBuf gives it when packing
        // both into 8.
        var subXover = ByteArray(4)
        repeat(xover.size) {
            System.arraycopy(buf, index, subXover, 0, subXover.size)
            xover[it].refreshData(subXover)
            index += subXover.size
        }

        var subOutEQ = ByteArray(PublicEQ.NEED_BYTE_SIZE)
        repeat(outEQ.size){
            System.arraycopy(buf, index, subOutEQ, 0, subOutEQ.size)
            outEQ[it].refreshData(subOutEQ)
            index += subOutEQ.size
        }
        // Called once all EQ and crossover fields are parsed; the mix volumes read after it do not
        // feed the oscilloscope.
        upDataOscilloscopeData(ch)
        mix_a_vol = buf[index++]
        mix_b_vol = buf[index++]
        mix_c_vol = buf[index++]
        mix_d_vol = buf[index++]
        System.arraycopy(buf, index, empty2, 0, empty2.size)
        index += empty2.size
        var sb = StringBuffer()
        sb.append(" out输出" + "name—>" + DXManagerData.mTransform.ByteArraytoString(name,name.size) + " 静音 — > "
                + ByteUtils.byteToHex(mute) + " 增益 — > "+gain)
            .append("lim_t 压限阀值—>" + lim_t)
            .append("lim_ra 比率—>" + lim_ra)
            .append("lim_en 压缩器开关—>" + lim_en)
            .append("分频0 频率—>" + xover[0].hl_freq)
            .append("分频0 类型—>" + xover[0].hl_type)
            .append("分频0 hl_oct—>" + xover[0].hl_oct)
            .append("分频1 频率—>" + xover[1].hl_freq)
            .append("分频1 类型—>" + xover[1].hl_type)
            .append("分频1 hl_oct—>" + xover[1].hl_oct)

    }

    /**
     * The getter always reports 0 and the setter discards its value, so this channel stores no
     * noise gate.
     */
    override var mNoisegate: Byte
        get() {
        return 0
    }
        set(value) {
        return
    }

    /**
     * Layout, using the 2-byte shorts refreshAllData also expects: mute at 0, polar at 1, gain at
     * 2–3, delay at 4–5, source at 6, filter_type at 7.
     */
    override fun getLoadDataBuf1(sendData: (Byte, ByteArray) -> Unit) {
        val buf = ByteArray(8)
        buf[0] = mute
        buf[1] = polar
        val bufGain = DXManagerData.mTransform.ShortToByteArray(gain)
        System.arraycopy(bufGain, 0, buf, 2, bufGain.size)

        var offset = 2 + bufGain.size
        val byteDelay = DXManagerData.mTransform.ShortToByteArray(delay)
        System.arraycopy(byteDelay, 0, buf, offset, byteDelay.size)

        offset += bufGain.size
        buf[offset] = source
        buf[offset + 1] = filter_type
        sendData(DataConstant.DT_OUT_CH,buf)
    }

    /**
     * These open members return fixed defaults or do nothing here, so a subclass must override
     * them to hold real FIR state.
     */
    open fun getWindowsType():Byte{
        return 0
    }
    open fun setWindowsType(windowType:Byte){

    }
    open fun setAttdB(attdb:Byte){

    }
    open fun setFirThrough(onOff:Boolean){

    }
    open fun setHighFreq(freq:Short){

    }
    open fun setLowFreq(freq:Short){

    }
    open fun setFirType(type:Byte){

    }
    open fun getAttdB():Byte{
        return 21
    }
    open fun getFirIsThrough():Boolean{
        return false
    }
    open fun getFirType():Byte{
        return 0
    }
    open fun getHighFreq():Short{
        return 100
    }
    open fun getLoadFirDataBuf(sendData: (Byte, ByteArray) -> Unit){

    }
    open fun getLowFreq():Short{
        return 100
    }


    /**
     * Only the upper bound is checked: a negative position throws instead of being logged, and an
     * out-of-range one is logged and ignored. EqParam's gain maps to level and q to bw.
     */
    override fun saveSingleEqData(eqPosition: Int, bean: EqParam) {
        if(eqPosition <outEQ.size){
            outEQ[eqPosition ].freq = bean.freq
            outEQ[eqPosition].level = bean.gain
            outEQ[eqPosition].bw = bean.q
            outEQ[eqPosition].type = bean.type
            outEQ[eqPosition].shf_db = bean.shf_db
        }else{
            Timber.e("buf1 保存点异常")
        }
    }

    /**
     * A null argument leaves its field unchanged; noisegate is accepted but never stored.
     */
    override fun saveChBufIdOneData(
        polar: Byte?,
        mute: Byte?,
        gain: Short?,
        delay: Short?,
        noisegate: Byte?,
        filter_type: Byte?
    ) {
        polar?.let { this.polar = it }
        mute?.let { this.mute = it }
        gain?.let { this.gain = it }
        delay?.let { this.delay = it }
        filter_type?.let { this.filter_type = it }
    }

    /**
     * Block number 2, laid out as lim_t at 0–1, lim_a, lim_r and lim_ra at 2–4, the reserved pair
     * at 5–6 and lim_en at 7.
     */
    override fun getOutCompressorBuf2(sendData: (Byte,Byte,ByteArray) -> Unit) {
        val buf = ByteArray(8)
        var offset = 0
        val limtByte = DXManagerData.mTransform.ShortToByteArray(lim_t)
        System.arraycopy(limtByte,0,buf, offset,limtByte.size)
        offset += limtByte.size
        buf[offset++] = lim_a
        buf[offset++] = lim_r
        buf[offset++] = lim_ra
        System.arraycopy(empty,0,buf,offset,empty.size)
        // offset is not advanced past the reserved bytes, so lim_en is written at offset + 2,
        // which is index 7.
        buf[offset+empty.size] = lim_en
        sendData(DataConstant.DT_OUT_CH,2,buf)
    }

    /**
     * No bounds check here, so a position outside 0 until 10 throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getSingleEQDataBuf(eqPosition: Int, sendData: (Byte,ByteArray) -> Unit) {
        sendData(DataConstant.DT_OUT_CH,outEQ[eqPosition].loadAll)
    }

    /**
     * Block number 3: the two crossovers packed back to back into 8 bytes, lowest index first.
     */
    override fun getOutXoverDataBuf(sendData: (Byte, Byte, ByteArray) -> Unit) {
        val buf = ByteArray(8)
        var offset = 0
        xover.forEach {
            val subByte = it.allDataBuf
            System.arraycopy(subByte, 0, buf, offset, subByte.size)
            offset += subByte.size
        }
        sendData(DataConstant.DT_OUT_CH,3,buf)
    }

    /**
     * Low four bits of the byte
     */
    fun Byte.getLow4():Int{
         return (this and 0x0f).toInt()
    }
    /**
     * Reads bits 0 to 3 of source as four selection flags; e.g. source 0b0101 gives [true, false,
     * true, false].
     */
    open fun getSourceList():ArrayList<Boolean>{
        var list = arrayListOf<Boolean>()
        for(index in 0..3){
           list.add(((this.source.toInt()shr index) and 0b0000_0001) == 1)
        }
        return list
    }
    /**
     * Sets or clears bit ch of source and leaves the other bits alone; e.g. from 0b0101,
     * setSource(1, true) gives 0b0111 and setSource(0, false) gives 0b0100.
     */
    open fun setSource(ch:Int,isSel:Boolean){
        var value = 0
        when(isSel){
            false -> {
                value = ((1 shl ch).inv().toByte() and source).toInt()
            }
            true -> {
                value = ((1 shl ch).toByte() or source).toInt()
            }
        }
        source = value.toByte()
    }


    /**
     * Slots 0 to 7 share the same type, level and shf_db and differ only in frequency, rising from
     * 30 to 5000; slots 8 and 9 get types 8 and 9 at 20 and 20000, the same frequencies the
     * crossovers start with.
     */
    override fun initEqData(){
        for(index in 0 until outEQ.size){
            var param = PublicEQ()
            when(index){
                0->{
                    param.type = 2
                    param.level = 200
                    param.freq = 30
                    param.shf_db = 1
                }
                1->{
                    param.type = 2
                    param.level = 200
                    param.freq = 50
                    param.shf_db = 1
                }
                2->{
                    param.type = 2
                    param.level = 200
                    param.freq = 100
                    param.shf_db = 1
                }
                3->{
                    param.type = 2
                    param.level = 200
                    param.freq = 200
                    param.shf_db = 1
                }
                4->{
                    param.type = 2
                    param.level = 200
                    param.freq = 500
                    param.shf_db = 1
                }
                5->{
                    param.type = 2
                    param.level = 200
                    param.freq = 1000
                    param.shf_db = 1
                }
                6->{
                    param.type = 2
                    param.level = 200
                    param.freq = 2000
                    param.shf_db = 1
                }
                7->{
                    param.type = 2
                    param.level = 200
                    param.freq = 5000
                    param.shf_db = 1
                }
                8->{
                    param.type = 8
                    param.level = 0
                    param.freq = 20
                }
                9->{
                    param.type = 9
                    param.level = 0
                    param.freq = 20000
                }
            }
            outEQ[index] = param
        }
    }

    /**
     * A channel index outside DefData.OutFilter is skipped silently, and a band is skipped when
     * the filter set has fewer entries than its index.
     */
    override fun upDataOscilloscopeData(ch: Int) {
        outEQ.forEachIndexed { index, eqParam ->
            if(ch < DefData.OutFilter.size){
                // This unbraced if guards the inner if, so only bands 0 to 7 are pushed; outEQ[8]
                // and outEQ[9] never reach the oscilloscope.
                if(index < outEQ.size - 2)
                if(index < DefData.OutFilter[ch].getFilterSize()){
                    val oscFilter = DefData.OutFilter[ch].getFilter(index)
                    oscFilter.gain = eqParam.level
                    oscFilter.setFreq(eqParam.freq)
                    oscFilter.setType(eqParam.type)
                    oscFilter.setQ(eqParam.bw)
                    oscFilter.setShf_db(eqParam.shf_db)

                    // When shf_db is enabled, the filter's current gain is saved into oldGain
                    // after the new values are applied.
                    if(oscFilter.gettingShfDbIsOpen()){
                        oscFilter.oldGain = oscFilter.getGain()
                    }
                    DefData.OutFilter[ch].UpdatePoint(index)
                }
            }
        }

        // The crossover filters occupy the last two EQ slots, typed 8 and 9
        if (ch < DefData.OutFilter.size)
        // Filters 8 and 9 (mEqNum − 2 onward) take their frequency from the crossovers, with gain
        // forced to 0, and unlike the EQ loop this loop does not check getFilterSize.
        xover.forEachIndexed { index, publicXover ->
            DefData.OutFilter[ch].getFilter(index + mEqNum -2).setFreq(publicXover.hl_freq)
            DefData.OutFilter[ch].getFilter(index + mEqNum -2).gain = 0
            DefData.OutFilter[ch].getFilter(index + mEqNum -2).setType((index + 8).toByte())
            DefData.OutFilter[ch].UpdatePoint(index + mEqNum -2)
        }
    }
}
