/*
 * Holds the DAP output-channel settings and turns them into the byte blocks sent to the device and
 * back. The settings are mute, polarity, gain, delay, source, filter type, limiter, crossover, FIR
 * and ten EQ bands. Each getter builds a buffer and hands it to a callback tagged
 * DataConstant.DT_OUT_CH. Some getters also pass a block number: 2 for the limiter and 3 for the
 * crossover. refreshAllData parses a full-channel array in exactly the order that getAllDataBuf
 * writes it, and then calls upDataOscilloscopeData. That call mirrors the settings into
 * DefData.OutFilter[ch], so any change to the layout must be made in both methods.
 */
package com.example.mixer48.comunicate.dapbean

import com.example.hmdevice8080.model.PublicEQ
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.comunicate.bean.FirFilterFrameBean
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.oscilloscope.DefData
import com.example.mixer48.oscilloscope.EqParam
import timber.log.Timber
import kotlin.experimental.and
import kotlin.experimental.inv
import kotlin.experimental.or

/**
 * 输出通道
 */
class DAPOutPutData: OutPutData() {
    /**
     * The FIR settings. bypassType packs a pass-through flag into its upper nibble and the FIR
     * type into its lower nibble.
     */
    var fir=FirFilterFrameBean()
    /**
     * Sets the size of outEQ. It is also the offset where the crossover filters begin in
     * DefData.OutFilter, so crossover i goes to filter 10 + i.
     */
    override val mEqNum: Int
        get() = 10
    init {
        outEQ = Array(mEqNum){PublicEQ()}
        initEqData()
        // The first crossover starts at 20 and every later one at 20000, which still fits in a
        // Short (maximum 32767).
        for(i in xover.indices){
            if(i==0){
                xover[i].hl_freq=20
            }else{
                xover[i].hl_freq=(20*1000).toShort()
            }
        }
    }
    /**
     * Each slot gets a new PublicEQ of type 0x02, level 200 and shf_db 1. The frequencies climb
     * from 30 to 15000 by band index.
     */
    override fun initEqData() {
        for(i in outEQ.indices){
            val eq = PublicEQ()
            when(i){
                0-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 30
                    eq.shf_db = 1
                }
                1-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 50
                    eq.shf_db = 1
                }
                2-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 100
                    eq.shf_db = 1
                }
                3-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 200
                    eq.shf_db = 1
                }
                4-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 500
                    eq.shf_db = 1
                }
                5-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 1000
                    eq.shf_db = 1
                }
                6-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 2000
                    eq.shf_db = 1
                }
                7-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 5000
                    eq.shf_db = 1
                }
                8-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 10000
                    eq.shf_db = 1
                }
                9-> {
                    eq.type = 0x02
                    eq.level = 200
                    eq.freq = 15000
                    eq.shf_db = 1
                }
                10-> {
                    eq.type = 0x08
                    eq.level = 0
                    eq.freq = 20
                }
                11-> {
                    eq.type = 0x09
                    eq.level = 0
                    eq.freq = (20*1000).toShort()
                }
            }
            outEQ[i] = eq
        }
    }

    /**
     * An index at or past outEQ.size is logged and ignored. Otherwise the band is changed in
     * place: gain maps to level and q maps to bw.
     */
    override fun saveSingleEqData(eqPosition: Int, eq: EqParam) {
        if (eqPosition >= outEQ.size) {
            Timber.e("buf1 保存点异常")
            return
        }
        outEQ[eqPosition].also {
            it.freq = eq.freq
            it.level = eq.gain
            it.bw = eq.q
            it.type = eq.type
            it.shf_db = eq.shf_db
        }
    }

    /**
     * Only the arguments that are not null are applied. noise is never stored, and none is written
     * to filter_type.
     */
    override fun saveChBufIdOneData(
        polar: Byte?,
        mute: Byte?,
        gain: Short?,
        delayValue: Short?,
        noise: Byte?,
        none: Byte?
    ) {
        polar?.let { this.polar=it }
        mute?.let { this.mute=it }
        gain?.let { this.gain=it }
        delayValue?.let { this.delay=it }
        none?.let { this.filter_type=it }
    }

    /**
     * Packs the 8-byte limiter block in this order: lim_t, then lim_a, lim_r and lim_ra, then the
     * empty bytes (which include the source bits), then lim_en. It is sent as block 2.
     */
    override fun getOutCompressorBuf2(sendData: (Byte, Byte, ByteArray) -> Unit) {
        var buf2= ByteArray(8)
        var pos=0
        val limTBytes = DXManagerData.mTransform.ShortToByteArray(lim_t)
        System.arraycopy(limTBytes, 0, buf2, pos, limTBytes.size)
        pos+=limTBytes.size
        buf2[pos++] = lim_a
        buf2[pos++] = lim_r
        buf2[pos++] = lim_ra
        System.arraycopy(empty,0,buf2,pos,empty.size)
        pos+=empty.size
        buf2[pos++]=lim_en
        sendData.invoke(DataConstant.DT_OUT_CH,2,buf2)
    }

    /**
     * Nothing checks eqPosition here, so it must be below outEQ.size.
     */
    override fun getSingleEQDataBuf(eqPosition: Int, sendData: (Byte, ByteArray) -> Unit) {
        sendData.invoke(DataConstant.DT_OUT_CH,outEQ[eqPosition].loadAll)
    }

    /**
     * Puts every crossover's allDataBuf one after another into an 8-byte block 3. refreshAllData
     * reads these back as 4 bytes per crossover, so the total must fit in 8 bytes.
     */
    override fun getOutXoverDataBuf(sendData: (Byte, Byte, ByteArray) -> Unit) {
        var buf3= ByteArray(8)
        var pos=0
        for(ele in xover){
            var eleBuf = ele.allDataBuf
            System.arraycopy(eleBuf,0,buf3,pos,eleBuf.size)
            pos+=eleBuf.size
        }
        sendData.invoke(DataConstant.DT_OUT_CH,3,buf3)
    }

    /**
     * Packs block 1 in the order mute, polar, gain, delay, source, filter_type. refreshAllData
     * reads these bytes in the same order.
     */
    override fun getLoadDataBuf1(sendData: (Byte, ByteArray) -> Unit) {
        val buf = ByteArray(8)
        var index = 0
        buf[index++] = mute
        buf[index++] = polar
        val gainBytes = DXManagerData.mTransform.ShortToByteArray(gain)
        System.arraycopy(gainBytes, 0, buf, index, gainBytes.size)
        index += gainBytes.size
        val delayBytes = DXManagerData.mTransform.ShortToByteArray(delay)
        System.arraycopy(delayBytes, 0, buf, index, delayBytes.size)
        index += gainBytes.size
        buf[index++] = source
        buf[index++] = filter_type
        sendData.invoke(DataConstant.DT_OUT_CH,buf)
    }

    /**
     * Reads the full-channel array field by field. With a name of N bytes, mute is at N, gain at
     * N+2, filter_type at N+7 and lim_t at N+8. After that come the limiter bytes, empty, lim_en,
     * 4 bytes per crossover, 8 FIR bytes and then each EQ band.
     */
    override fun refreshAllData(ch: Int, byteArray: ByteArray) {
        var pos=0
        System.arraycopy(byteArray, pos, name, 0, name.size)
        pos+=name.size
        mute=byteArray[pos++]
        polar=byteArray[pos++]
        // One 2-byte scratch buffer is reused for every Short field that is read through
        // ByteArrayToShort.
        var buf=ByteArray(2)
        System.arraycopy(byteArray,pos,buf, 0, 2)
        gain= DXManagerData.mTransform.ByteArrayToShort(buf)
        pos+=2
        System.arraycopy(byteArray,pos,buf,0,2)
        delay=DXManagerData.mTransform.ByteArrayToShort(buf)
        pos+=2
        source=byteArray[pos++]
        filter_type=byteArray[pos++]
        System.arraycopy(byteArray,pos,buf,0,2)
        lim_t=DXManagerData.mTransform.ByteArrayToShort(buf)
        pos+=2
        lim_a=byteArray[pos++]
        lim_r=byteArray[pos++]
        lim_ra=byteArray[pos++]
        System.arraycopy(byteArray,pos,empty,0,empty.size)
        pos+=empty.size
        lim_en=byteArray[pos++]
        // The scratch buffer becomes 4 bytes for each crossover record. buf2 holds 8 bytes for the
        // FIR block and the EQ bands.
        buf= ByteArray(4)
        var buf2=ByteArray(8)
        for (i in xover.indices){
            System.arraycopy(byteArray,pos,buf,0,4)
            xover[i].refreshData(buf)
            pos+=4
        }
        System.arraycopy(byteArray,pos,buf2,0,8)
        fir.refreshAllData(buf2)
        pos+=8

        // eq 数据
        for(i in outEQ.indices){
            // Each band is copied into the 8-byte buf2, so PublicEQ.NEED_BYTE_SIZE must not be
            // larger than 8.
            System.arraycopy(byteArray,pos,buf2,0,PublicEQ.NEED_BYTE_SIZE)
            outEQ[i].refreshData(buf2)
            pos+=PublicEQ.NEED_BYTE_SIZE
        }
        upDataOscilloscopeData(ch)
    }

    /**
     * 获取通道所有数据
     */
    override fun getAllDataBuf(sendData: (Byte, ByteArray) -> Unit) {
        // The buffer has a fixed size of DX_OUT_STRUCTURE_SIZE. The sections written below must
        // fit inside it, in the order that refreshAllData expects.
        var buf=ByteArray(DXManagerData.DX_OUT_STRUCTURE_SIZE)
        var index=0
        System.arraycopy(name,0,buf,index,name.size)
        index+=name.size
        // The callback is run directly inside getLoadDataBuf1, so block 1 is copied in and index
        // moves past it before the limiter bytes are written. The type argument is not used.
        getLoadDataBuf1 { type, data ->
            System.arraycopy(data,0,buf,index,data.size)
            index+=data.size
        }
        // 压限
        val limTBytes = DXManagerData.mTransform.ShortToByteArray(lim_t)
        System.arraycopy(limTBytes, 0, buf, index, limTBytes.size)
        index += limTBytes.size
        buf[index++] = lim_a
        buf[index++] = lim_r
        buf[index++] = lim_ra
        System.arraycopy(empty, 0, buf, index, empty.size)
        index += empty.size
        buf[index++] = lim_en
        // xover
        for (i in xover.indices) {
            val xoverBuf = xover[i].allDataBuf
            System.arraycopy(xoverBuf, 0, buf, index, xoverBuf.size)
            index += xoverBuf.size
        }
        // The FIR bytes are written at the current index by the callback, and the callback moves
        // index past them.
        fir.getAllBuff {
            System.arraycopy(it,0,buf,index,it.size)
            index+=it.size
        }

        // eq
        for(i in outEQ.indices){
            val eqBuf=outEQ[i].loadAll
            System.arraycopy(eqBuf,0,buf,index,eqBuf.size)
            index+=eqBuf.size
        }
        sendData.invoke(DataConstant.DT_OUT_CH, buf)
    }

    /**
     * 刷新示波器数据
     * ch 通道号
     */
    override fun upDataOscilloscopeData(ch: Int) {
        for (i in outEQ.indices) {
            // If ch is outside DefData.OutFilter, nothing is updated and no error is raised.
            if (ch < DefData.OutFilter.size) {
                if (i < DefData.OutFilter[ch].filterSize) {
                    DefData.OutFilter[ch].getFilter(i).also{
                        it.gain = outEQ[i].level
                        it.freq = outEQ[i].freq
                        it.type = outEQ[i].type
                        it.q = outEQ[i].bw
                        it.shf_db = outEQ[i].shf_db
                        // While the shelf dB mode is on, oldGain follows gain, which keeps the
                        // stored gain in step with the band.
                        if (it.gettingShfDbIsOpen()) it.oldGain = it.gain
                    }
                    DefData.OutFilter[ch].UpdatePoint(i) // 刷新曲线信息
                }
            }
        }
        if (ch < DefData.OutFilter.size)
        for(i in xover.indices){
            // These crossover slots are written without the filterSize check that the EQ loop
            // uses. The filter set must therefore have at least mEqNum + xover.size entries. The
            // type 0x08 + i gives the first crossover 0x08 and the next 0x09.
            DefData.OutFilter[ch].getFilter(mEqNum+i).also {
                it.freq= xover[i].hl_freq
                it.gain=0
                it.type=(0x08+i).toByte()
            }
            DefData.OutFilter[ch].UpdatePoint(mEqNum+i)
        }
        // fir 数据刷新
        if (ch < DefData.OutFilter.size)
        DefData.OutFilter[ch].apply {
            // The FIR curve is added only when filter_type is 1. The FIR fields are copied every
            // time either way.
            is_fir=filter_type==1.toByte()
            if(is_fir){
                // 添加fir滤波器
                addFirEqParam()
            }
            fir_type=getFirType().toInt()
            fir_lfreq=getLowFreq().toInt()
            fir_hfreq=getHighFreq().toInt()
            fir_window=getWindowsType().toInt()
            fir_isThrough=getFirIsThrough()
        }
    }

    /**
     * Bit i of empty[1] tells whether source i is selected. For example, 0b0101 gives [true,
     * false, true, false].
     */
    override fun getSourceList(): ArrayList<Boolean> {
        var list=ArrayList<Boolean>()
        for(i in 0 until 4){
            list.add((empty[1].toInt() shr i) and 1 ==1)
        }
        return list
    }

    /**
     * Sets or clears bit ch of empty[1]. A ch of 8 or more shifts out of the byte, because (1 shl
     * 8).toByte() is 0, so neither branch changes anything.
     */
    override fun setSource(ch: Int, isSel: Boolean) {
        when(isSel){
            true->{
                empty[1]=((1 shl ch).toByte()  or empty[1])
            }
            false->{
                empty[1]=(empty[1] and (1 shl ch).toByte().inv())
            }
        }
    }

    /**
     * The Byte is sign-extended, so a set bit anywhere in the upper nibble counts as pass-through.
     */
    override fun getFirIsThrough(): Boolean {
        return (fir.bypassType.toInt() shr 4) !=0
    }

    /**
     * Turning pass-through on sets 0x10. Turning it off clears the whole upper nibble and keeps
     * the type.
     */
    override fun setFirThrough(isThrough: Boolean) {
        if(isThrough){
            fir.bypassType =(fir.bypassType.toInt() or 0x10).toByte()
        }else{
            fir.bypassType =(fir.bypassType.toInt() and 0x0f).toByte()
        }
    }

    override fun getFirType(): Byte {
        return (fir.bypassType.toInt() and 0x0f).toByte()
    }

    /**
     * Keeps the upper nibble and ORs in the new type. For example, a bypassType of 0x13 with type
     * 2 becomes 0x10 or 2 = 0x12. The type is not masked, so values above 0x0F reach the flag
     * bits.
     */
    override fun setFirType(type: Byte) {
        fir.bypassType =(type.toInt() or (fir.bypassType.toInt()and 0x0f.inv())).toByte()

    }

    /**
     * The window, attenuation and cutoff accessors read and write fir directly. Changes appear in
     * the next getLoadFirDataBuf or getAllDataBuf.
     */
    override fun getWindowsType(): Byte {
        return fir.windows
    }

    override fun setWindowsType(windowType: Byte) {
        fir.windows=windowType
    }

    override fun getAttdB(): Byte {
        return fir.attdB
    }

    override fun setAttdB(attdb: Byte) {
        fir.attdB=attdb
    }

    override fun getLowFreq(): Short {
        return fir.lowCutFreq
    }

    override fun setLowFreq(freq: Short) {
        fir.lowCutFreq=freq
    }

    override fun getHighFreq(): Short {
        return fir.highCutFreq
    }

    override fun setHighFreq(freq: Short) {
        fir.highCutFreq=freq
    }

    /**
     * Forwards each buffer that fir.getAllBuff produces, tagged as an output-channel block.
     */
    override fun getLoadFirDataBuf(sendData: (Byte, ByteArray) -> Unit) {
        fir.getAllBuff {
            sendData.invoke(DataConstant.DT_OUT_CH,it)
        }
    }
}
