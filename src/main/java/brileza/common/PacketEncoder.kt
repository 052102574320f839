/*
 * Serialises a packet as its Thrift header followed by its body bytes; framing happens in a later
 * handler.
 */
package brileza.common

import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.MessageToByteEncoder

class PacketEncoder : MessageToByteEncoder<Packet<*>>() {
    override fun encode(ctx: ChannelHandlerContext, msg: Packet<*>, out: ByteBuf) {
        TEncoder.encode(msg.header.thrift, out)
        val data = msg.body.data()
        // The indexed copy leaves the body unread, so it can be resent.
        out.writeBytes(data, data.readerIndex(), data.readableBytes())
    }
}
