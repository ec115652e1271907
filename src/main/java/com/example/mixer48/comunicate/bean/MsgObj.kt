/*
 * Builds binary command frames and sends them over the shared MinaClientThread connection. Each
 * public helper gathers a payload, often from a channel bean through a callback, and passes it to
 * WriteData. WriteData stores the frame fields in this object's mutable state, computes an XOR
 * checksum, lays the bytes out in loadSendData and hands the result to sendDataEx. These steps
 * share the same fields, so the write methods are synchronized on the instance and each frame is
 * built and sent before the next call can overwrite them. No frame is sent while the connection
 * reports that it is not connected.
 */
package com.example.mixer48.comunicate.bean

import com.byteamaze.kotlinkit.dispatcher.Dispatcher
import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.comunicate.dapbean.DAPOutPutData
import com.example.mixer48.comunicate.dxbean.InOutBaseBean
import com.example.mixer48.comunicate.dxbean.InPutData
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.util.ByteUtils
import timber.log.Timber

class MsgObj {
    /**
     * Frame header; initData fills all three bytes with 0x5A, and they are the first bytes of
     * every frame and the first inputs to the checksum.
     */
    private var head = ByteArray(3)
    private var device: Byte = 0
    private var product: Byte = 0
    private var frametype: Byte = 0
    private var datatype: Byte = 0
    private var model: Byte = 0
    private var ch: Byte = 0
    private var id: Byte = 0
    val BUFFER_LENGHT = 4096
    // 数据域长度
    private var len: Short = 0
    /**
     * Payload of the current frame. WriteData replaces it with the caller's array, so later
     * changes to that array would show up in a rebuilt frame.
     */
    private var buf = ByteArray(BUFFER_LENGHT)
    private var sum: Byte = 0
    /**
     * Trailer byte written as the last byte of every frame.
     */
    private var end: Byte = 0xAA.toByte()

    companion object {
        // Fixed bytes around the payload: 3 header bytes, 7 field bytes, 2 length bytes, the
        // checksum and the trailer, so a frame is 14 + len bytes long.
        const val MSGFILE_LEN = 14
    }

    /**
     * Set to 1 while a frame is being built and sent, and reset to 0 by sendDataEx once the frame
     * is handed to the connection.
     */
    var sendStatus = 0

    /**
     * Resets the fields to a read request for system data with an 8-byte zero payload; nothing is
     * sent.
     */
    fun initData() {
        head[0] = 0x5A.toByte()
        head[1] = 0x5A.toByte()
        head[2] = 0x5A.toByte()
        device = 0x00.toByte()
        product = 0x00.toByte()
        frametype = DataConstant.FT_READ
        datatype = DataConstant.DT_SYS_DATA
        model = 0x00.toByte()
        ch = 0x00.toByte()
        id = 0x00.toByte()
        buf = ByteArray(8)
        len = (buf.size and 0xFFFF).toShort()
        // The checksum reads head, the fields, len and buf, so it must be computed after all of
        // them are assigned.
        sum = CheckFileData()
        end = 0xAA.toByte()
    }

    /**
     * 判断数据发送完成后，才允许下一条
     */
    @Synchronized
    fun WriteData(device: Byte, product: Byte, frametype: Byte
                  , datatype: Byte, model: Byte, ch: Byte, id: Byte, buf: ByteArray)
            : Int {
        // 发送前判断是否连接，未连接不允许发送
        if (!MinaClientThread.instance.isConnect()) {
            Timber.e("未连接，不发送--------------------------------")
            return 0
        }

        // The device argument is not used; the device byte always comes from the system device's
        // mDeviceId.
        this.device = DXManagerData.INSTANCE.mSysDevice.mDeviceId
        this.product = product
        this.frametype = frametype
        this.datatype = datatype
        this.model = model
        this.ch = ch
        this.id = id
        this.buf = buf
        // len is taken from the payload size, so a 1-byte payload gives a 15-byte frame.
        this.len = buf.size.toShort()
        this.sum = CheckFileData()
        sendStatus = 1

        // Frames whose type byte is 0xA9 are sent without the log lines.
        if (frametype != 0xA9.toByte()) {
            Timber.i("-----------------------数据开始发送--------------------------------")
            Timber.i("-----frametype：" + ByteUtils.byteToHex(frametype))
            Timber.i("-----datatype：" + ByteUtils.byteToHex(datatype))
            Timber.i("-----------------------数据完成发送--------------------------------")
        }
        sendDataEx(loadSendData())
        // Returns 1 once the frame is handed to the connection and 0 when it is skipped because
        // there is no connection.
        return 1
    }

    /**
     * 校验和：帧头、各字段、长度和数据域逐字节异或
     * @return byte
     */
    fun CheckFileData(): Byte {
        var checksum: Byte = 0
        // Worked number: three header bytes of 0x5A XOR to 0x5A, because the first two cancel each
        // other out.
        checksum = (checksum.toInt() xor head[0].toInt()).toByte()
        checksum = (checksum.toInt() xor head[1].toInt()).toByte()
        checksum = (checksum.toInt() xor head[2].toInt()).toByte()
        checksum = (checksum.toInt() xor device.toInt()).toByte()
        checksum = (checksum.toInt() xor product.toInt()).toByte()
        checksum = (checksum.toInt() xor frametype.toInt()).toByte()
        checksum = (checksum.toInt() xor datatype.toInt()).toByte()
        checksum = (checksum.toInt() xor model.toInt()).toByte()
        checksum = (checksum.toInt() xor ch.toInt()).toByte()
        checksum = (checksum.toInt() xor id.toInt()).toByte()
        // Both bytes of the converted length are folded in, so a change in payload size changes
        // the checksum even when the payload bytes XOR to zero.
        val lenBytes = DXManagerData.mTransform.ShortToByteArray(len)

        checksum = (checksum.toInt() xor lenBytes[0].toInt()).toByte()
        checksum = (checksum.toInt() xor lenBytes[1].toInt()).toByte()
        // Only the first len bytes of buf are covered; with len 0 the checksum ends after the
        // length bytes.
        if (len > 0) {
            for (x in 0 until len) {
                checksum = (checksum.toInt() xor buf[x].toInt()).toByte()
            }
        }
        return checksum
    }

    private fun loadSendData():ByteArray {
        // The buffer size assumes ShortToByteArray returns two bytes, which matches the two length
        // bytes counted in MSGFILE_LEN.
        var sendbuf = ByteArray(MSGFILE_LEN + len)
        var index: Int = 0

        sendbuf[index++] = head[0]
        sendbuf[index++] = head[1]
        sendbuf[index++] = head[2]
        sendbuf[index++] = device
        sendbuf[index++] = product
        sendbuf[index++] = frametype
        sendbuf[index++] = datatype
        sendbuf[index++] = model
        sendbuf[index++] = ch
        sendbuf[index++] = id
        val lenBytes = DXManagerData.mTransform.ShortToByteArray(len)
        System.arraycopy(lenBytes, 0, sendbuf, index, lenBytes.size)

        index += lenBytes.size
        // Payload bytes are copied by len, not by buf.size, so the frame holds exactly as many
        // payload bytes as the length field states.
        if (len > 0) {
            for (x in 0 until len) {
                sendbuf[index++] = buf[x]
            }
        }

        // The checksum is computed again here from the current fields, so the frame always carries
        // a value that matches what was just written.
        sum = CheckFileData()
        sendbuf[index++] = sum
        sendbuf[index++] = end
        return sendbuf
    }

    /**
     * 判断数据发送完成后，才允许下一条
     */
    @Synchronized
    fun WriteDataNoCheck(device: Byte, product: Byte, frametype: Byte
                  , datatype: Byte, model: Byte, ch: Byte, id: Byte, buf: ByteArray)
            : Int {
        // 发送前判断是否连接，未连接不允许发送
        if (!MinaClientThread.instance.isConnect()) {
            Timber.e("未连接，不发送--------------------------------")
            return 0
        }

        this.device = device
        this.product = product
        this.frametype = frametype
        this.datatype = datatype
        this.model = model
        this.ch = ch
        this.id = id
        this.buf = buf
        // len is fixed at 1599 instead of buf.size. loadSendData and CheckFileData then read
        // exactly that many bytes from buf.
        this.len = 1599
        this.sum = CheckFileData()
        sendStatus = 1

        Timber.i("-----------------------数据开始发送--------------------------------")
        Timber.i("-----frametype：" + ByteUtils.byteToHex(frametype))
        Timber.i("-----datatype：" + ByteUtils.byteToHex(datatype))
        sendDataEx(loadSendData())
        Timber.i("-----------------------数据完成发送--------------------------------")
        return 1
    }

    /**
     * Unlike loadSendData, this copies every byte of buf whatever len says and writes no checksum
     * byte before the trailer.
     */
    private fun loadSendNoCheckData():ByteArray {
        var sendbuf = ByteArray(MSGFILE_LEN + len)
        var index: Int = 0

        sendbuf[index++] = head[0]
        sendbuf[index++] = head[1]
        sendbuf[index++] = head[2]
        sendbuf[index++] = device
        sendbuf[index++] = product
        sendbuf[index++] = frametype
        sendbuf[index++] = datatype
        sendbuf[index++] = model
        sendbuf[index++] = ch
        sendbuf[index++] = id
        val lenBytes = DXManagerData.mTransform.ShortToByteArray(len)
        System.arraycopy(lenBytes, 0, sendbuf, index, lenBytes.size)

        index += lenBytes.size
        if (buf.isNotEmpty()) {
            for (x in buf.indices) {
                sendbuf[index++] = buf[x]
            }
        }

        sendbuf[index++] = end
        return sendbuf
    }

    @Synchronized
    private fun sendDataEx(buff: ByteArray) {
        // Logs the whole frame as hex before sending it.
        Timber.i("发送数据d->：" + ByteUtils.bytes2HexStr(buff))
        MinaClientThread.instance.sendMessage(buff)
        // Runs after sendMessage returns. Both writers hold the same lock, so sendStatus is back
        // at 0 before another frame can start.
        sendStatus = 0 // 完成发送
    }

    /**
     * 静音
     * @param allMute
     */
    fun sendAllMute(allMute: Byte) {
        // The mute byte is the only payload byte, so the frame is 15 bytes.
        WriteData(Constants.DEVICE_ID, 0x00, DataConstant.FT_WRITE, DataConstant.DT_BYTE_ALL_MUTE, 0x00, 0x00, 0x04, byteArrayOf(allMute))
    }

    /**
     * 输出静音
     * @param index 通道
     * @param buf 静音数据
     */
    fun sendOutChannelMute(index : Int, buf: ByteArray) {
        // The channel index is written to the ch byte and must fit in one byte, because toByte
        // keeps only the low 8 bits.
        WriteData(Constants.DEVICE_ID, 0x00, DataConstant.FT_WRITE, DataConstant.DT_OUT_CH, 0x00, index.toByte(), 0x01, buf)
    }

    fun sendInChannel(index : Int, putDara : InOutBaseBean) {
        // Each buffer the bean passes to the callback is sent as its own frame, using the data
        // type the bean supplies and id 0x01.
        putDara.getLoadDataBuf1 { dataType, buf ->
            WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE, dataType, 0x00, index.toByte(), 0x01, buf)
        }
    }

    fun sendRouting(index : Int, putDara : InOutBaseBean) {
        // DAP output beans supply their own id for each compressor buffer; other beans are sent
        // with id 0x01.
        if (putDara is DAPOutPutData) {
            putDara.getOutCompressorBuf2 { dataType, id, buf ->
                WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE, dataType, 0x00, index.toByte(), id, buf)
            }
        } else {
            putDara.getLoadDataBuf1 { dataType, buf ->
                WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE, dataType, 0x00, index.toByte(), 0x01, buf)
            }
        }
    }

    /**
     * DAP均衡器设置
     * @param ch int 通道
     * @param putDara OutPutData 均衡器器数据
     */
    fun sendDAPFir(ch : Int, putDara : OutPutData) {
        // FIR buffers are sent with id 0x04 on the given channel.
        putDara.getLoadFirDataBuf { dataType, buf ->
            WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE, dataType, 0x00, ch.toByte(), 0x04, buf)
        }
    }

    fun sendOutCompressorData(ch : Int) {
        // Reads the stored output-channel bean from DXManagerData instead of taking one from the
        // caller.
        val putDara = DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, ch)
        putDara.getOutCompressorBuf2 { dataType, id, buf ->
            WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE, dataType, 0x00, ch.toByte(), id, buf)
        }
    }

    /**
     * 单个EQ整个设置
     * @param ch Int 通道
     * @param eqPosition 那个EQ
     */
    fun unpackInOrOutEQData(ch : Int, eqPosition : Int, putData : InOutBaseBean) {
        // The id offset depends on the bean type and is checked in order, so InPutData wins over
        // later branches. Example: eqPosition 3 gives id 5 for InPutData, 8 for DAPOutPutData and
        // 7 for any other bean.
        val id = when(putData) {
            is InPutData -> {
                eqPosition + 2
            }
            is DAPOutPutData -> {
                eqPosition + 5
            }
            else -> eqPosition + 4
        }
        putData.getSingleEQDataBuf(eqPosition) { dataType, buf ->
            WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE, dataType, 0x00, ch.toByte(), id.toByte(), buf)
        }
    }

    fun unpackDAPInChGeqData(ch : Int, eqPosition : Int, putData : InOutBaseBean) {
        // The GEQ buffer supplies its own data type and id for each frame.
        putData.getGeqBuf(eqPosition) { dataType, id, buf ->
            WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE, dataType, 0x00, ch.toByte(), id, buf)
        }
    }

    fun unpackAllInOutData(readBuf: ByteArray ) {
        // Sends the caller's whole buffer as one import frame. Its size sets the length field,
        // which is limited to what a Short can hold.
        WriteData(DXManagerData.INSTANCE.mSysDevice.mDeviceId, Constants.PRODUCT, DataConstant.FT_IMPORT, 0x00, 0x00, 0x00, 0x00, readBuf)
    }

    fun unpackOutXoverData(ch : Int) {
        val putData = DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, ch)
        // The crossover callback supplies the id for each frame it sends on this output channel.
        putData.getOutXoverDataBuf { dataType, id, buf ->
            WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE, dataType, 0x00, ch.toByte(), id, buf)
        }
    }

    fun unpackCopyLinkData(chIndex : Int, linkNum : Int, isIn : Boolean) {
        // linkNum values 1 to 7 choose LINK1 to LINK7; 0 and every other value keep LINK0.
        var id = DataConstant.LINK0
        when(linkNum) {
            1 -> id = DataConstant.LINK1
            2 -> id = DataConstant.LINK2
            3 -> id = DataConstant.LINK3
            4 -> id = DataConstant.LINK4
            5 -> id = DataConstant.LINK5
            6 -> id = DataConstant.LINK6
            7 -> id = DataConstant.LINK7
        }
        // isIn selects whether the bean comes from the input or the output channels at the same
        // chIndex.
        val putData = if (isIn) {
            DXManagerData.INSTANCE.getChPutData(ChType.IN_CH, chIndex)
        } else {
            DXManagerData.INSTANCE.getChPutData(ChType.OUT_CH, chIndex)
        }
        // All of the channel's buffers are sent as channel-write frames that carry the chosen link
        // id.
        putData.getAllDataBuf { dataType, buf ->
            WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE_CH, dataType, 0x00, chIndex.toByte(), id, buf)
        }
    }

    /**
     * 设置连接数据
     */
    fun unpackSysLinkChange(chIndex : Int) {
        // The link table comes from the system device and is sent with id 0x14 on the given
        // channel.
        val linkBuf = DXManagerData.INSTANCE.mSysDevice.getInOutLinkDataBuf()
        WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE, DataConstant.DT_SYS_DATA, 0x00, chIndex.toByte(), 0x14, linkBuf)
    }

    /**
     * 设置单个通道所有的数据
     * @param chType ChType 输入输出
     * @param chIndex Int 通道
     */
    fun unpackSingleChData(chType : ChType, chIndex : Int) {
        // Uses the channel-write frame type with id 0x00, unlike unpackCopyLinkData, which sends a
        // link id.
        val putData = DXManagerData.INSTANCE.getChPutData(chType, chIndex)
        putData.getAllDataBuf { dataType, buf ->
            WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_WRITE_CH, dataType, 0x00, chIndex.toByte(), 0x00, buf)
        }
    }

    /**
     * 保存场景
     * @param loadid Int 场景
     */
    fun unpackSaveMode(loadid : Int) {
        // The scene number goes in the model byte, and an 8-byte zero payload is sent with it.
        WriteData(Constants.DEVICE_ID, 0x00, DataConstant.FT_MODE_SAVE, DataConstant.DT_MODE, loadid.toByte(), 0x00, 0x00, ByteArray(8))
    }

    /**
     * 切换场景
     * @param loadid Int 场景
     */
    fun unpackSettingMode(loadid : Int) {
        // Same layout as saving, except for the frame type and the product byte, which is
        // Constants.PRODUCT here.
        WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_MODE_TRANSFER, DataConstant.DT_MODE, loadid.toByte(), 0x00, 0x00, ByteArray(8))
    }

    fun loadSysData() {
        // Sends a read request for system data with an 8-byte zero payload.
        WriteData(Constants.DEVICE_ID, 0x00, DataConstant.FT_READ, DataConstant.DT_SYS_DATA, 0x00, 0x00, 0x00, ByteArray(8))
        // The event is posted right after the request is handed to the connection, without waiting
        // for any reply.
        Dispatcher.get().post("bus_check_in_out_data", "-----")
    }

    fun loadInAndOutData() {
        // Uses data type 0x00, so the frame type alone carries the request.
        WriteData(Constants.DEVICE_ID, 0x00, DataConstant.FT_IN_AND_OUT, 0x00, 0x00, 0x00, 0x00, ByteArray(8))
    }

    fun sendHeartbeat() {
        // Heartbeat frames use the handshake frame type and an 8-byte zero payload, and like every
        // other frame they are skipped while there is no connection.
        WriteData(Constants.DEVICE_ID, Constants.PRODUCT, DataConstant.FT_SHAKE_HANDS, 0x08, 0x00, 0x00, 0x00, ByteArray(8))
    }

}
