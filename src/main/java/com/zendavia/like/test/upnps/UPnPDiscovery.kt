/*
 * Finds devices on the local network by sending a search string as UDP datagrams to the subnet
 * broadcast address on ports 6001 and 6000. It then reads replies on a background task started
 * through Rx.doIO. Each reply is parsed at fixed byte offsets, and a match is handed to
 * findDeviceListener as a ConnectWay. search() and stopSearch() share mMulticastSocket and
 * mIsSearch across threads: stopSearch() clears the flag and closes the socket, so the blocked
 * receive fails and the task ends. The broadcast address is computed once in init from the current
 * Wi-Fi address.
 */
package com.zendavia.like.test.upnps

import android.content.Context
import android.net.wifi.WifiManager
import android.text.format.Formatter

import com.byteamaze.kotlinkit.extension.getApp
import com.example.hmdevice8080.common.Rx
import com.example.mixer48.managers.DXManagerData
import com.example.mixer48.util.ByteUtils
import com.example.mixer48.util.hexToInt

import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket

import timber.log.Timber

/**
 * @Description UpnP 查找局域网中的设备 （广播）
 * mUDP_UPnP_Discoyery.search("HMAUDIO")  //HMAUDIO开头的 直接回调 ip 数据
mUDP_UPnP_Discoyery.stopSearch()
 */
open class UPnPDiscovery {
    companion object {
        const val HM_AUDIO = "HMAUDIO"
        const val ssdpAddres = "239.255.255.250"//udp 端口组播ip地址 EMC接收
        const val ssdpPort = 6001 //设置udp 广播端口 接收 发送用卢听得这个接收
        const val loca_ssdpPort = 6000//接收广播 广播ip地址由发送方确定
    }

    lateinit var mMulticastSocket: MulticastSocket
    lateinit var mMulticastLock: WifiManager.MulticastLock
    var mIsSearch = false

    var mInetAddress: InetAddress? = null

    init {
        // Gives search() an open socket to close on its first call.
        mMulticastSocket = MulticastSocket()
        val wifi: WifiManager = getApp<UPnPDiscovery>()
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        mMulticastLock = wifi.createMulticastLock("multicastLock")
        val wifiInfo = wifi.connectionInfo
        val ipToAdd = wifiInfo.ipAddress
        var ipAddress = Formatter.formatIpAddress(ipToAdd)

        // 广播地址：最后一段置为 255
        @Suppress("UNUSED_VALUE")
        ipAddress = Formatter.formatIpAddress(
            ipToAdd.or(-0x1000000)
        )
        mInetAddress = InetAddress.getByName(ipAddress)
    }

    /**
     * Invoked on the background receive thread once per qualifying reply, so the same device can
     * be reported more than once.
     */
    var findDeviceListener: ((way: ConnectWay) -> Unit)? = null//回调发现新的设备
    fun search(searchType: String = "HMAUDIO") {
        Rx.doIO<Unit>({
            // A search still running is ended by closing its socket; this one closes its own.
            mMulticastSocket.close()
            var socket: MulticastSocket? = null
            try {
                Timber.i("UpnP 开始查找 ${searchType} 设备")
                socket = MulticastSocket()
                mMulticastSocket = socket
                // With reference counting, each acquire needs a matching release, and the finally
                // block releases once if the lock is held. Holding the lock lets broadcast
                // datagrams reach the socket while the search runs.
                mMulticastLock.setReferenceCounted(true)
                mMulticastLock.acquire()
                Timber.d("UDP 广播 id：$mInetAddress 端口：$ssdpPort")
                // 发送不同对应端口设备-------------------6001
                mMulticastSocket.send(DatagramPacket(
                    searchType.toByteArray(), searchType.length, mInetAddress, ssdpPort)
                )

                // 发送不同对应端口设备-------------------6000
                mMulticastSocket.send(DatagramPacket(
                    searchType.toByteArray(), searchType.length, mInetAddress, loca_ssdpPort)
                )
                // Set after both sends; stopSearch() clears it and closes the socket, which ends a
                // receive() that is waiting.
                mIsSearch = true
                // 接收
                while (mIsSearch) {
                    // The returned bytes are not used here; receive() reports matching devices
                    // itself.
                    receive()
                }
            } catch (ex: IOException) {
                // Also reached when stopSearch() closes the socket, so a normal stop is logged as
                // an error.
                ex.printStackTrace()
                Timber.e("搜索 UPnP协议设备 搜索异常$ex")
            } finally {
                socket?.close()
                if (mMulticastLock.isHeld) mMulticastLock.release()
            }
        }, false
        ).subscribe()
    }

    fun stopSearch() {
        mIsSearch = false
        mMulticastSocket.close()
        Timber.e("UPnP 停止发现设备")
    }

    /**
     * Blocks until one datagram arrives, then reads a fixed layout: bytes 0–6 are the family text,
     * 13–16 the IPv4 octets and 17–23 the model text. Replies shorter than 32 bytes, families
     * other than HMAUDIO and models starting with "DF" are returned without a callback. Datagrams
     * longer than 1024 bytes are cut to the buffer size.
     */
    private fun receive(): ByteArray {
        val buffer = ByteArray(1024)
        val receivePacket = DatagramPacket(buffer, buffer.size)
        mMulticastSocket.receive(receivePacket)
        val bytes = subBytes(receivePacket.data, 0, receivePacket.length)
        if (bytes.size < 32) return bytes
        val deviceTypeByte = ByteArray(7).apply {
            System.arraycopy(bytes, 0, this, 0, 7)
        }
        // Each octet goes through hexToInt, and the four results are joined with dots into the
        // address string.
        val sb = StringBuffer()
            .append("${bytes[13].hexToInt()}.")
            .append("${bytes[14].hexToInt()}.")
            .append("${bytes[15].hexToInt()}.")
            .append("${bytes[16].hexToInt()}")
        val modelBytes = ByteArray(7).apply {
            System.arraycopy(bytes, 17, this, 0, 7)
        }
        val mac = ByteArray(8).apply {
            System.arraycopy(bytes, 24, this, 0, 8)
        }
        val deviceFamily = DXManagerData.mTransform.ByteArraytoString(deviceTypeByte, deviceTypeByte.size)
        if (deviceFamily == HM_AUDIO) {
            val deviceTpye = DXManagerData.mTransform.ByteArraytoString(modelBytes, modelBytes.size)
            if (deviceTpye.startsWith("DF")) return bytes
            findDeviceListener?.let {
                val way = ConnectWay()
                way.mIp = "$sb"
                way.mDeviceType = deviceTpye
                // The port is fixed at 5000 instead of being read from the reply.
                way.mPort = 5000
                Timber.d("UpnP 找到设备  ${way.mDeviceType}  ${way.mIp}")
                it.invoke(way)//回调
            }
        }

        return bytes
    }

    /**
     * @param begin 起始坐标
     * @param count 要截取的 长度
     */
    private fun subBytes(src: ByteArray, begin: Int, count: Int): ByteArray {
        // Copies src from begin up to begin + count; count must not exceed src.size - begin, or
        // the indexing throws.
        val bs = ByteArray(count)
        var i = begin
        while (i < begin + count) {
            bs[i - begin] = src[i]
            i++
        }
        return bs
    }

    private fun processDeviceWithData(receive: ByteArray, searchType: String) {
        if (receive.size < 18) return
        val receiveValue = DXManagerData.mTransform.ByteArraytoString(receive, receive.size)
        val deviceTypeByte = ByteArray(8).apply {
            System.arraycopy(receive, 0, this, 0, 8)
        }
        val macByte = ByteArray(6).apply {
            System.arraycopy(receive, 8, this, 0, 6)
        }
        val ipByte = ByteArray(4).apply {
            System.arraycopy(receive, 14, this, 0, 4)
        }

        Timber.d("收到数据: $receiveValue  ")
        Timber.d(
            "mac：${ByteUtils.byteToHex(macByte[0])}  ${ByteUtils.byteToHex(macByte[1])}  ${ByteUtils.byteToHex(
                macByte[2]
            )}  " +
                    "${ByteUtils.byteToHex(macByte[3])}   ${(ByteUtils.byteToHex(macByte[4]))}  ${ByteUtils.byteToHex(
                        macByte[5]
                    )}"
        )
        Timber.d(
            "ip：${ByteUtils.byteToHex(ipByte[0])}  ${(ByteUtils.byteToHex(ipByte[1]))}  ${ByteUtils.byteToHex(
                ipByte[2]
            )}  " +
                    "${ByteUtils.byteToHex(ipByte[3])}    "
        )
    }
}
