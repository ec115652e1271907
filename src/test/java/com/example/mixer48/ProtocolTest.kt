/*
 * Tests the protocol layer without the UI. It covers the bytes of the frames the client sends and
 * how DataDecoderEx cuts a TCP byte stream into frames. It also covers how lamp, in/out, system
 * and error frames update DXManagerData and Constants, and how the product byte chooses the DX or
 * DAP classes. frame builds device frames in the layout the client's own frames are checked
 * against. read passes each buffer to the same decoder and session, so partial data carries over
 * from one read to the next.
 */
package com.example.mixer48

import com.example.hmdevice8080.common.Constants
import com.example.hmdevice8080.comunicate.MinaClientThread
import com.example.mixer48.comunicate.DataDecoderEx
import com.example.mixer48.comunicate.dapbean.DAPOutPutData
import com.example.mixer48.comunicate.dapbean.DAPSysDevice
import com.example.mixer48.comunicate.dxbean.DXSysDevice
import com.example.mixer48.comunicate.dxbean.InPutData
import com.example.mixer48.comunicate.dxbean.OutPutData
import com.example.mixer48.managers.ChType
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.oscilloscope.DefData
import com.zendavia.like.test.upnps.ConnectWay
import org.apache.mina.core.buffer.IoBuffer
import org.apache.mina.core.service.DefaultTransportMetadata
import org.apache.mina.core.session.IoSessionConfig
import org.apache.mina.filter.codec.ProtocolCodecSession
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.DataInputStream
import java.net.ServerSocket
import java.net.SocketAddress

/** The frame format, the decoder's framing of TCP reads, the parsers it feeds and the product switch. */
class ProtocolTest : AppTest() {
    private val data get() = DXManagerData.INSTANCE
    /**
     * One decoder for every read in a test, so a frame cut across reads can be finished by a later
     * call.
     */
    private val decoder by lazy { DataDecoderEx(RuntimeEnvironment.getApplication()) }
    /**
     * The same session goes into every decode call, so any leftover bytes the decoder keeps there
     * are still present at the next read.
     */
    private val session by lazy {
        ProtocolCodecSession().apply {
            // A stream transport: reads may split frames.
            transportMetadata = DefaultTransportMetadata("mina", "test", false, true,
                SocketAddress::class.java, IoSessionConfig::class.java, Any::class.java)
        }
    }

    /** A frame as the device sends it. */
    private fun frame(type: Int, product: Int, body: ByteArray, dtype: Int = 0): ByteArray {
        // The 12-byte header is three 0x5A bytes, 1, product, type, dtype and three zeros,
        // followed by the body length low byte first.
        val head = byteArrayOf(0x5A, 0x5A, 0x5A, 1, product.toByte(), type.toByte(), dtype.toByte(), 0, 0, 0,
            body.size.toByte(), (body.size shr 8).toByte()) + body
        // The checksum XORs every header and body byte, and 0xAA ends the frame; an 8-byte body
        // makes 12 + 8 + 2 = 22 bytes.
        return head + byteArrayOf(head.fold(0) { sum, b -> sum xor b.toInt() }.toByte(), 0xAA.toByte())
    }

    /** Hands the bytes to the decoder the way TCP reads arrive, one buffer a read. */
    private fun read(vararg reads: ByteArray) {
        reads.forEach { decoder.decode(session, IoBuffer.wrap(it), session.decoderOutput) }
        AppDriver.waitFor { true }
    }

    private fun le16(bytes: ByteArray, at: Int, value: Int) {
        // Writes a 16-bit value low byte first, as the device's blocks store it.
        bytes[at] = value.toByte(); bytes[at + 1] = (value shr 8).toByte()
    }

    @Test
    fun framesCarryHeaderLengthChecksumAndEnd() {
        // Before any connection WriteData still returns 0.
        assertEquals(0, data.MSG_OBJ.WriteData(0, 0x48, 0xA9.toByte(), 8, 0, 0, 0, ByteArray(8)))
        ServerSocket(5002).use { server ->
            data.mConnectWay = ConnectWay().apply { mIp = "127.0.0.1"; mPort = 5002 }
            // The client runs on its own thread and connects to the loopback server, and the first
            // thing it sends is the 0xA2 request.
            Thread { MinaClientThread.instance.run() }.start()
            server.accept().use { socket ->
                val input = DataInputStream(socket.getInputStream())
                val sys = ByteArray(22).also { input.readFully(it) }
                data.MSG_OBJ.sendHeartbeat()
                val beat = ByteArray(22).also { input.readFully(it) }
                for ((bytes, type) in listOf(sys to 0xA2, beat to 0xA9)) {
                    assertArrayEquals(byteArrayOf(0x5A, 0x5A, 0x5A), bytes.copyOfRange(0, 3))
                    assertEquals(type.toByte(), bytes[5])
                    assertEquals(8 to 0, bytes[10].toInt() to bytes[11].toInt())
                    // The checksum covers bytes 0 to 19, and byte 20 holds it.
                    assertEquals(bytes.copyOfRange(0, 20).fold(0) { sum, b -> sum xor b.toInt() }.toByte(), bytes[20])
                    assertEquals(0xAA.toByte(), bytes[21])
                }
                // The system request uses dtype 6, the same dtype the 0xA2 replies carry below.
                assertEquals(6.toByte(), sys[6])
            }
        }
    }

    @Test
    fun decoderWaitsForSplitFramesAndTakesJoinedOnesInTurn() {
        // Clears the lamps so the first check can see that half a frame changes nothing.
        data.resetLampList()
        val first = frame(0xA9, 0x48, ByteArray(12) { 5 })
        val second = frame(0xA9, 0x48, ByteArray(12) { (it * 10).toByte() })
        // The lamp frame is 26 bytes long, and only 13 of them arrive in two reads, so nothing is
        // decoded yet.
        read(first.copyOfRange(0, 5), first.copyOfRange(5, 13))
        assertEquals(0.toByte(), data.mInLampList[0])
        // This read completes the first frame and holds 14 bytes of the second; only the first is
        // decoded, and its 12 bytes fill 4 input and 8 output lamps with 5.
        read(first.copyOfRange(13, first.size) + second.copyOfRange(0, 14))
        assertEquals(5.toByte(), data.mOutLampList[7])
        // One read ends the second frame and adds two whole frames; all three decode in order, and
        // the last, the second frame, sets the lamps.
        read(second.copyOfRange(14, second.size) + first + second)
        assertArrayEquals(byteArrayOf(0, 10, 20, 30), data.mInLampList)
        assertArrayEquals(ByteArray(8) { (40 + it * 10).toByte() }, data.mOutLampList)

        // A split in/out frame is decoded once: a change made after it survives the next heartbeat reply.
        val inOut = frame(0xA6, 0x48, ByteArray(1600).also { le16(it, 2 * 160 + 10, 400) })
        read(inOut.copyOfRange(0, 700), inOut.copyOfRange(700, inOut.size))
        assertEquals(400, data.getChPutData(ChType.IN_CH, 2).mGain)
        data.getChPutData(ChType.IN_CH, 2).mGain = 123
        read(first)
        assertEquals(123, data.getChPutData(ChType.IN_CH, 2).mGain)
    }

    @Test
    fun systemDataPicksTheProductsParsersAndItsFields() {
        // The DAP system data carries the type and version text at offset 72.
        val dap = ByteArray(288).also { "DAP4080 V2".toByteArray().copyInto(it, 72); it[49] = 0 }
        read(frame(0xA2, 0x44, dap, dtype = 6))
        assertEquals(0x44.toByte(), Constants.PRODUCT)
        assertTrue(Constants.IS_REFRESH_MAIN_UI)
        assertTrue(data.mSysDevice is DAPSysDevice && data.getChPutData(ChType.OUT_CH, 0) is DAPOutPutData)
        assertEquals("DAP4080 V2", data.mSysDevice.mDeviceTypeVersion)
        // Switching product also resizes the graph's filter list, to 10 bands for DAP here and 8
        // for DX below.
        assertEquals(10, DefData.InFilter[0].filterSize)
        assertEquals(0.toByte(), data.mSysDevice.mInLink[1])

        // In the DX layout the name text starts at 64, and scene names take 16-byte slots from 80,
        // so slot 2 is Stage. Byte 14 = 2 makes that scene current, and the output links start at
        // byte 56.
        val dx = ByteArray(288).also {
            it[14] = 2
            "DX4008 V1".toByteArray().copyInto(it, 64)
            "Stage".toByteArray().copyInto(it, 80 + 2 * 16)
            it[56 + 3] = 1
        }
        read(frame(0xA2, 0x48, dx, dtype = 6))
        assertTrue(data.mSysDevice is DXSysDevice && data.getChPutData(ChType.OUT_CH, 0) !is DAPOutPutData)
        assertEquals("Stage" to "DX4008 V1", data.mSysDevice.getCurrentModelName() to data.mSysDevice.mDeviceTypeVersion)
        // An empty name slot reads as USER plus its number, so index 1 is USER2.
        assertEquals("USER2", data.mSysDevice.mModelNameList[1])
        assertEquals(1.toByte(), data.mSysDevice.mOutLink[3])
        assertEquals(8, DefData.InFilter[0].filterSize)
    }

    @Test
    fun inOutDataIsSplitIntoChannelBlocksAndBuiltBackTheSameWay() {
        val io = ByteArray(1600)
        le16(io, 2 * 160 + 10, 400)
        // Output 5's block starts at 640 + 5 * 120, with its gain at offset 10 and its first
        // crossover type at offset 26.
        le16(io, 640 + 5 * 120 + 10, 300)
        io[640 + 5 * 120 + 8 + 8 + 8 + 2] = 2
        read(frame(0xA6, 0x48, io))
        assertEquals(400, data.getChPutData(ChType.IN_CH, 2).mGain)
        assertEquals(300, data.getChPutData(ChType.OUT_CH, 5).mGain)
        assertEquals(2.toByte(), (data.getChPutData(ChType.OUT_CH, 5) as OutPutData).xover[0].hl_type)

        Constants.PRODUCT = 0x44
        data.setDAPInitData()
        val dapOut = DAPOutPutData().apply { setFirType(2); setLowFreq(1234); lim_t = 350; xover[1].hl_freq = 9000 }
        val copy = DAPOutPutData()
        // getAllDataBuf hands the built bytes to the callback, and loading them into a new object
        // must restore every field set above.
        dapOut.getAllDataBuf { _, bytes -> copy.refreshAllData(0, bytes) }
        assertEquals(listOf<Any>(2.toByte(), 1234.toShort(), 350.toShort(), 9000.toShort()),
            listOf(copy.getFirType(), copy.getLowFreq(), copy.lim_t, copy.xover[1].hl_freq))
        val input = InPutData().apply { inEQ[9].freq = 777; inGEQ[31].level = 150; gain = 99 }
        input.getAllDataBuf { _, bytes ->
            assertEquals(160, bytes.size)
            val back = InPutData().apply { refreshAllData(0, bytes) }
            assertEquals(listOf<Any>(777.toShort(), 150.toShort(), 99), listOf(back.inEQ[9].freq, back.inGEQ[31].level, back.mGain))
        }
    }

    @Test
    fun deviceErrorsFailAPendingImportOrLinkSetting() {
        start()
        // With an import pending, an empty 0xAB frame shows import failed; with a link setting
        // pending, it shows setting failed; both flags end up cleared.
        Constants.IS_IMPORT_ING = true
        read(frame(0xAB, 0x48, ByteArray(0)))
        assertEquals(activity.getString(R.string.import_failed_str), toast())
        Constants.IS_LINK_SET = true
        read(frame(0xAB, 0x48, ByteArray(0)))
        assertEquals(activity.getString(R.string.setting_fail_str), toast())
        assertTrue(!Constants.IS_IMPORT_ING && !Constants.IS_LINK_SET)
    }
}
