/*
 * Runnable client that opens one TCP connection with Apache MINA and stores the session in the
 * companion object, shared by every instance and caller. run calls init, which builds the
 * connector with codec and logging filters and a ClientIoHandler, connects to the address held in
 * DXManagerData, and then either loads system data or posts a failure event. The send methods
 * write through the stored session, and reconnect reuses the connector, so init must have built it
 * first.
 */
package com.example.hmdevice8080.comunicate

import android.annotation.SuppressLint
import android.content.Context
import com.byteamaze.kotlinkit.dispatcher.Dispatcher
import com.byteamaze.kotlinkit.extension.getApp
import com.example.mixer48.comunicate.ClientIoHandler
import com.example.mixer48.comunicate.bean.DataConstant
import com.example.mixer48.managers.DXManagerData
import org.apache.mina.core.RuntimeIoException
import org.apache.mina.core.buffer.IoBuffer
import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.codec.ProtocolCodecFilter
import org.apache.mina.filter.logging.LogLevel
import org.apache.mina.filter.logging.LoggingFilter
import org.apache.mina.transport.socket.nio.NioSocketConnector
import timber.log.Timber
import java.net.InetSocketAddress

/**
 * <pre>
 *     desc   : 客户端socket
 * </pre>
 */
@SuppressLint("StaticFieldLeak")
class MinaClientThread(private val context: Context) : Runnable {
    // The device's own hotspot address; the system properties point it elsewhere, e.g. at a
    // stand-in on this machine.
    val HOST: String get() = System.getProperty("mixer.device.host") ?: "192.168.16.254"
    /**
     * A property that is not a valid integer makes toInt throw NumberFormatException on every
     * read.
     */
    val PORT: Int get() = System.getProperty("mixer.device.port")?.toInt() ?: DataConstant.DEFAULT_PORT
    private lateinit var connector: NioSocketConnector

    override fun run() {
        init()
    }

    companion object {
        /**
         * Built once, under synchronization, from the application context.
         */
        val instance: MinaClientThread by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MinaClientThread(getApp())
        }

        var ioSession: IoSession? = null
    }

    private fun init() {
        // With no connection way chosen there is no address to dial, and connector stays
        // uninitialized.
        if (DXManagerData.INSTANCE.mConnectWay == null) {
            Timber.e("打开tcp连接失败， 没有选择连接方式")

            return
        }

        connector = NioSocketConnector()
        //指定连接过滤器
        connector.filterChain.addLast("codec", ProtocolCodecFilter(MessageCodecFactory(context)))

        val lf = LoggingFilter()
        lf.messageReceivedLogLevel = LogLevel.INFO
        lf.messageSentLogLevel = LogLevel.INFO
        connector.filterChain.addLast("logger", lf)
        // 1024 * 1024 * 10 = 10,485,760 bytes of socket receive buffer.
        connector.sessionConfig.receiveBufferSize = 1024 * 1024 * 10
        //设置连接超时时间
        connector.connectTimeoutMillis = (10 * 1000).toLong()
        //指定业务逻辑处理器
        connector.handler = ClientIoHandler(context, connector)

        val ip = DXManagerData.INSTANCE.mConnectWay!!.mIp
        val port = DXManagerData.INSTANCE.mConnectWay!!.mPort
        Timber.d("连接ip:$ip 端口：$port 设备 ")
        connector.defaultRemoteAddress = InetSocketAddress(ip, port)
        try {
            //发起连接请求，等待服务端响应
            val future = connector.connect()
            //等待连接创建完成
            future.awaitUninterruptibly()
            // If the connect failed, future.session throws RuntimeIoException, and the catch below
            // posts the same failure event.
            ioSession = future.session
            if (ioSession?.isConnected==true) {
                Timber.i("tcp——连接成功" + MinaClientThread.instance.isConnect())
                DXManagerData.INSTANCE.MSG_OBJ.loadSysData()
            } else {
                Timber.e("重连服务器登录失败")
               Dispatcher.get().post("bus_connect_wifi_fail")
            }
        } catch (e: RuntimeIoException) {
            e.printStackTrace()
            Dispatcher.get().post("bus_connect_wifi_fail")
        }
    }

    /**
     * 发送String
     */
    fun sendMessage(msg: String) {
        try {
            // With no session the string is dropped. Only a disconnected session triggers
            // reconnect, and the message is not resent afterwards.
            if (ioSession != null) {
                if (ioSession!!.isConnected) {
                    ioSession!!.write(msg)
                    println("send message $msg")
                } else {
                    reconnect()
                }
            }
        } catch (e: RuntimeIoException) {
            e.printStackTrace()
        }
    }


    /**
     * 断线重连
     */
    private fun reconnect() {
        try {
            // Uses the default remote address set in init and blocks until the attempt settles.
            val future = connector.connect()
            future.awaitUninterruptibly()// 等待连接创建完成
            ioSession = future.session
        } catch (ex: RuntimeIoException) {
            Timber.e("重连--Failed to connect.")
            ex.printStackTrace()
        }
    }

    /**
     * 发送byteArray
     */
    fun sendMessage(byteData: ByteArray): Int {
        try {
            if (ioSession != null) {
                if (ioSession!!.isConnected) {

                    val writeBuffer = IoBuffer.allocate(byteData.size)
                    writeBuffer.put(byteData)
                    // flip sets limit to the written length and position to zero, so 12 bytes give
                    // position 0 and limit 12 and all of them are written.
                    writeBuffer.flip()
                    ioSession!!.write(writeBuffer)
                    // 1 means handed to MINA for writing, not delivered; 0 covers no session, a
                    // closed session, or an exception.
                    return 1

                } else {
                    // ioSession keeps the closed session, so later calls land here again and
                    // return 0.
                    ioSession!!.close()
                    Timber.d("close ioSession")
                }
            }
        } catch (e: RuntimeIoException) {
            e.printStackTrace()
            Timber.e("send message throw Exception")
        }
        return 0
    }


    fun isConnect():Boolean{
        return ioSession?.isConnected == true
    }

    fun closeSession(){
        ioSession?.let {
            // close(true) closes at once without flushing queued writes, and clearing ioSession
            // makes isConnect false.
            it.close(true)
            ioSession = null
        }
    }
}
