/*
 * Keeps the mixer's in-memory device model as a lazily created shared instance: the system object,
 * one parameter object per input and output channel, meter levels, an AEC router model and six
 * GPIO structs. Raw device packets come in through refreshSysInOutData and refreshLampNum, which
 * cut them into fixed-size slices and hand each slice to the matching channel. Calling
 * setDxInitData or setDAPInitData replaces the system object and both channel arrays, so channel
 * objects fetched earlier stop being the live ones. The link bytes in the system object decide
 * which channels copy each other's parameters, and MSG_OBJ is called after a link change.
 */
package com.example.mixer48.managers

import com.byteamaze.kotlinkit.dispatcher.Dispatcher
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.common.Rx
import com.example.mixer48.comunicate.DataTypeTransform
import com.example.mixer48.comunicate.bean.AecRouterModel
import com.example.mixer48.comunicate.bean.BaseDeviceData
import com.example.mixer48.comunicate.bean.GpioStruct
import com.example.mixer48.comunicate.bean.MsgObj
import com.example.mixer48.comunicate.dapbean.DAPInPutData
import com.example.mixer48.comunicate.dapbean.DAPOutPutData
import com.example.mixer48.comunicate.dapbean.DAPSysDevice
import com.example.mixer48.comunicate.dxbean.DXSysDevice
import com.example.mixer48.comunicate.dxbean.InOutBaseBean
import com.example.mixer48.comunicate.dxbean.InPutData
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.oscilloscope.DefData
import com.example.mixer48.oscilloscope.EqParam
import com.zendavia.like.test.upnps.ConnectWay
import io.reactivex.ObservableEmitter
import timber.log.Timber

class DXManagerData {

    companion object ONE {
        val INSTANCE: DXManagerData by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DXManagerData() }

        /**
         * The constructor, setDxInitData and setDAPInitData read these counts when they run, so
         * changing them only affects arrays built afterwards.
         */
        @JvmField
        var DX_IN_CH_MAX = 4
        @JvmField
        var DX_OUT_CH_MAX = 8

        /**
         * Byte length of one input channel's record; with 4 inputs and 8 outputs,
         * refreshSysInOutData reads 4*160 + 8*120 = 1600 bytes.
         */
        const val DX_IN_STRUCTURE_SIZE = 160
        const val DX_OUT_STRUCTURE_SIZE = 120
        const val DX_SYS_STRUCTURE_SIZE = 288

        var mTransform = DataTypeTransform()
    }

    var mConnectWay: ConnectWay? = null

    @JvmField
    var mSysDevice: BaseDeviceData = DXSysDevice()

    @JvmField
    var MSG_OBJ: MsgObj = MsgObj()

    /**
     * After setDAPInitData these arrays hold DAPInPutData and DAPOutPutData objects under the base
     * element types.
     */
    private var mInPutList: Array<InPutData>
    private var mOutPutList: Array<OutPutData>

    /**
     * One level byte per channel, filled by refreshLampNum.
     */
    var mInLampList: ByteArray
    var mOutLampList: ByteArray

    init {
        mInPutList = Array(DX_IN_CH_MAX) { InPutData() }
        mOutPutList = Array(DX_OUT_CH_MAX) { OutPutData() }
        mInLampList = ByteArray(DX_IN_CH_MAX)
        mOutLampList = ByteArray(DX_OUT_CH_MAX)
    }

    var mAecRouterModel = AecRouterModel()

    var mGpioStruct = Array<GpioStruct>(6) { GpioStruct() }

    //重置lamp数据
    fun resetLampList() {
        // These are sized from the Constants channel counts rather than DX_IN_CH_MAX and
        // DX_OUT_CH_MAX, so refreshLampNum loops over these new lengths.
        mInLampList = ByteArray(Constants.IN_CH_NUM)
        mOutLampList = ByteArray(Constants.OUT_CH_NUM)
    }

    //设置DX的初始化数据
    fun setDxInitData() {
        mSysDevice = DXSysDevice()
        DefData.initAllFilterEq()
        mInPutList = Array(DX_IN_CH_MAX) { InPutData() }
        mOutPutList = Array(DX_OUT_CH_MAX) { OutPutData() }
    }

    //设置DAP初始化数据
    fun setDAPInitData() {
        mSysDevice = DAPSysDevice()
        DefData.initAllFilterEq()
        mInPutList = Array(DX_IN_CH_MAX) { DAPInPutData() }
        mOutPutList = Array(DX_OUT_CH_MAX) { DAPOutPutData() }
    }

    fun getChPutData(type: ChType, chPosition: Int): InOutBaseBean {
        return when (type) {
            ChType.IN_CH -> {
                mInPutList[chPosition]
            }
            ChType.OUT_CH -> {
                mOutPutList[chPosition]
            }
            // GEQ uses the same input object as IN_CH; only saveEqPublicEQData treats the two
            // differently.
            ChType.IN_CH_GEQ -> {
                mInPutList[chPosition]
            }
        }
    }

    /**
     * On the JVM arrays are covariant, so this cast succeeds at runtime; storing an element of the
     * wrong subclass into the returned array would throw ArrayStoreException.
     */
    @Suppress("UNCHECKED_CAST")
    fun getChPutDataList(type: ChType): Array<InOutBaseBean> {
        return when (type) {
            ChType.IN_CH -> {
                mInPutList
            }
            ChType.OUT_CH -> {
                mOutPutList
            }
            ChType.IN_CH_GEQ -> {
                mInPutList
            }
        } as Array<InOutBaseBean>
    }

    /**
     * Input levels are the first bytes of the packet, one per input; outputs start at
     * DX_IN_CH_MAX, so with 4 inputs and 8 outputs they come from bytes 4 to 11.
     */
    fun refreshLampNum(byteArray: ByteArray) {
        val buf = StringBuffer()
        var readPos = 0
        for (i in 0 until mInLampList.size) {
            mInLampList[i] = byteArray[readPos]
            buf.append(mInLampList[i].toInt().toString() + " ")
            readPos += 1
        }

        // Output levels start right after the maximum number of input channels
        readPos = DX_IN_CH_MAX
        val buf1 = StringBuffer()
        for (i in 0 until mOutLampList.size) {
            mOutLampList[i] = byteArray[readPos]
            buf1.append(mOutLampList[i].toInt().toString() + " ")
            readPos += 1
        }
        // The event is posted only after both arrays are updated, so listeners read the new
        // levels.
        Dispatcher.get().post("bus_heartbeat_package","...")
    }

    fun refreshSysInOutData(byteArray: ByteArray) {
        val inList = getChPutDataList(ChType.IN_CH)
        var readPos = 0
        // readPos carries on from this loop into the output loop; with 4 inputs, output 2 starts
        // at byte 640 + 2*120 = 880.
        for (index in 0 until inList.size) {
            val newByte = ByteArray(DX_IN_STRUCTURE_SIZE)
            // Each record is copied into its own zero-based buffer before refreshAllData; a packet
            // that is too short makes arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(byteArray, readPos, newByte, 0, DX_IN_STRUCTURE_SIZE)
            inList[index].refreshAllData(index, newByte)
            readPos += DX_IN_STRUCTURE_SIZE
        }
        val outList = getChPutDataList(ChType.OUT_CH)
        for (index in 0 until outList.size) {
            val newByte = ByteArray(DX_OUT_STRUCTURE_SIZE)
            System.arraycopy(byteArray, readPos, newByte, 0, DX_OUT_STRUCTURE_SIZE)
            outList[index].refreshAllData(index, newByte)
            readPos += DX_OUT_STRUCTURE_SIZE
        }
    }

    //同步联动的输入和输出数据
    fun upDataLink(isIn: Boolean, curCh: Int, linkUpDataCall: (dataChList: ArrayList<Int>) -> Unit) {
        Rx.doIO({ emitter: ObservableEmitter<ArrayList<Int>> ->
            val link = if (isIn) mSysDevice.mInLink else mSysDevice.mOutLink
            val dataChList = ArrayList<Int>()
            for (i in 0 until link.size) {
                // curCh is the source: with links [1,1,0,1] and curCh 0, channels 1 and 3 are
                // overwritten from channel 0, and [1,3] is emitted to the callback.
                if (link[curCh] == link[i] && i !=curCh) {
                    copyInOutData(isIn, i, curCh)
                    dataChList.add(i)
                }
            }
            emitter.onNext(dataChList)
        }, true).subscribe {
            linkUpDataCall.invoke(it)
        }
    }

    //拿到联动的对应通道
    fun findLinkCorrespondPosition(isIn: Boolean, curPosition: Int, linkPosition: (dataChList: ArrayList<Int>) -> Unit) {
        // Finds the same peers as upDataLink without copying anything, and calls back
        // synchronously.
        val link = if (isIn) mSysDevice.mInLink else mSysDevice.mOutLink
        val dataChList = ArrayList<Int>()
        for (i in 0 until link.size) {
            if (link[curPosition] == link[i] && i != curPosition) {
                dataChList.add(i)
            }
        }
        linkPosition.invoke(dataChList)
    }


    fun setLinkAndSend(isIn: Boolean, currentCh: Int, linkNum: Int) {
        val link = if (isIn) mSysDevice.mInLink else mSysDevice.mOutLink
        var linkedCh = -1
        // Finds the first other channel that already has linkNum; with links [2,0,2,0], currentCh
        // 1 and linkNum 2, linkedCh is 0.
        for (i in 0 until link.size) {
            if (link[i] == linkNum.toByte() && currentCh != i) {
                linkedCh = i
                break
            }
        }
        link[currentCh] = linkNum.toByte()
        // A channel joining an existing group takes that group's parameters, here from channel 0;
        // if no channel has this link number yet, only the link change is passed to MSG_OBJ.
        if (linkedCh > -1) {
            copyInOutData(isIn, currentCh, linkedCh)
            MSG_OBJ.unpackCopyLinkData(currentCh, linkNum, isIn)
        } else {
            MSG_OBJ.unpackSysLinkChange(currentCh)
        }
    }

    @Synchronized
    fun copyInOutData(isIn: Boolean, currentCh: Int, linkCh: Int) {
        if (isIn) {
            // The deep clone keeps the two channels from sharing mutable objects, and
            // upDataOscilloscopeData points the copy at the target index.
            val pack = Constants.deepClone(mInPutList[linkCh]) as InPutData
            pack.upDataOscilloscopeData(currentCh)
            mInPutList[currentCh] = pack
        } else {
            val pack = Constants.deepClone(mOutPutList[linkCh]) as OutPutData
            pack.upDataOscilloscopeData(currentCh)
            // An output keeps its own empty and source values, so linking copies its processing
            // settings but not these two fields.
            val empty = mOutPutList[currentCh].empty
            val source = mOutPutList[currentCh].source
            pack.empty = empty
            pack.source = source
            mOutPutList[currentCh] = pack
        }
    }


    fun saveEqPublicEQData(
        chPosition: Int,
        eqPosition: Int,
        chType: ChType,
        eq: EqParam
    ) {
        when (chType) {
            // Plain input and output channels save to one EQ point, while IN_CH_GEQ saves to the
            // input's GEQ data.
            ChType.IN_CH, ChType.OUT_CH -> {
                getChPutData(chType, chPosition).saveSingleEqData(eqPosition, eq)
                Timber.d("保存eq点数据")
            }
            ChType.IN_CH_GEQ -> {
                getChPutData(chType, chPosition).saveInGEQData(eqPosition, eq)
                Timber.d("保存Geq点数据")
            }
        }
    }

    fun saveChPolarAndDelayData(
        chType: ChType,
        chPosition: Int,
        polar: Byte?,
        mute: Byte?,
        gain: Short?,
        delayValue: Short?,
        noise: Byte?,
        none: Byte? = null
    ) {
        // All values go to the selected channel object as given, nulls included.
        getChPutData(chType, chPosition).saveChBufIdOneData(polar, mute, gain, delayValue, noise, none)
    }
}
