/*
 * MINA protocol encoder that MessageCodecFactory returns for every session; encode accepts any
 * message object and allocates an auto-expanding buffer starting at 100 bytes.
 */
package com.example.hmdevice8080.comunicate

import android.content.Context
import org.apache.mina.core.buffer.IoBuffer
import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.codec.ProtocolEncoderAdapter
import org.apache.mina.filter.codec.ProtocolEncoderOutput

class DataEncoderEx(private val mContext: Context) : ProtocolEncoderAdapter() {

    @Throws(Exception::class)
    override fun encode(ioSession: IoSession, message: Any, protocolEncoderOutput: ProtocolEncoderOutput) {
        IoBuffer.allocate(100).setAutoExpand(true)
    }
}
