/*
 * Defines the abstract contract for serializable DX channel beans, covering polarity, mute, gain,
 * delay, limiter and noise-gate values. Subclasses build outgoing byte buffers and pass each one
 * to a caller-supplied callback, together with a data-type byte and, for some calls, an id. They
 * also apply incoming channel data and single edits. Optional features such as balanced-input EQ,
 * graphic EQ, compressor, crossover and balanced-input oscilloscope default to empty bodies, so
 * subclasses without them produce nothing.
 */
package com.example.mixer48.comunicate.dxbean

import com.example.mixer48.oscilloscope.EqParam
import java.io.Serializable

/**
 * dx系列数据模型bean的基类
 */
abstract class InOutBaseBean : Serializable {
    abstract var mPolar: Byte
    abstract var mMute: Byte
    abstract var mGain: Int
    abstract var mDelay: Short
    abstract var mLimA: Byte
    abstract var mLimEn: Byte
    abstract var mLimR: Byte
    abstract var mLimRa: Byte
    abstract var mLimT: Short
    abstract var mNoisegate: Byte
    open fun initInBalEqData() {
        //平衡输入初始化eq
    }

    abstract val mEqNum: Int
    abstract fun initEqData()
    abstract fun getSingleEQDataBuf(eqPosition: Int, sendData: (dataType: Byte, eqData: ByteArray) -> Unit)

    open fun getGeqBuf(eqPosition: Int, sendData: (dataType: Byte, id: Byte, eqData: ByteArray) -> Unit) {
    }

    /**
     * Buffers go out through the callback rather than being returned, so one call can emit several
     * typed buffers.
     */
    abstract fun getAllDataBuf(sendData: (dataType: Byte, inOutBuffer: ByteArray) -> Unit)
    abstract fun getLoadDataBuf1(sendData: (dataType: Byte, inOutBuffer: ByteArray) -> Unit)
    open fun getOutCompressorBuf2(sendData: (dataType: Byte, id: Byte, compData: ByteArray) -> Unit) {
    }

    open fun getOutXoverDataBuf(sendData: (dataType: Byte, id: Byte, xoverBuffer: ByteArray) -> Unit) {
    }

    abstract fun saveChBufIdOneData(polar: Byte?, mute: Byte?, gain: Short?, delayValue: Short?, noise: Byte?, none: Byte?)
    abstract fun saveSingleEqData(eqPosition: Int, eq: EqParam)

    /**  保存输入端图形eq点 */
    open fun saveInGEQData(eqPosition: Int, eq: EqParam) {
    }

    abstract fun refreshAllData(ch: Int, byteArray: ByteArray)
    abstract fun upDataOscilloscopeData(ch: Int)
    open fun upDataInBalOscilloscopeData(ch: Int) {
    }

}
