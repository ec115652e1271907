/*
 * Demultiplexing MINA codec factory that builds one encoder and one decoder from the Context when
 * it is constructed, and hands those same two instances to every session that asks.
 */
package com.example.hmdevice8080.comunicate

import android.content.Context
import com.example.mixer48.comunicate.DataDecoderEx
import org.apache.mina.core.session.IoSession
import org.apache.mina.filter.codec.ProtocolDecoder
import org.apache.mina.filter.codec.ProtocolEncoder
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory

/**
 * <pre>
 *     desc   : 编码工厂
 * </pre>
 */
class MessageCodecFactory(context: Context) : DemuxingProtocolCodecFactory() {
    private val dataEncoderEx: DataEncoderEx = DataEncoderEx(context)
    private val dataDecoderEx: DataDecoderEx = DataDecoderEx(context)

    /**
     * The session argument is ignored, so all sessions share one decoder instance.
     */
    @Throws(Exception::class)
    override fun getDecoder(iosession: IoSession): ProtocolDecoder {
        return dataDecoderEx
    }

    @Throws(Exception::class)
    override fun getEncoder(iosession: IoSession): ProtocolEncoder {
        return dataEncoderEx
    }
}
