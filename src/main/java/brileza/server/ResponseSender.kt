/*
 * Sends one request's response packet over its channel, writing directly when already on the event
 * loop and otherwise scheduling the write there.
 */
package brileza.server

import io.netty.channel.ChannelHandlerContext

import java.util.concurrent.RejectedExecutionException

import brileza.common.Packet
import brileza.common.PacketHeader
import brileza.protocol.RequestHeader
import brileza.protocol.ResponseHeader

/**
 * Response sender.
 */
internal class ResponseSender(
        private val dispatcher: IPCServer.RequestDispatcher,
        private val header: PacketHeader<RequestHeader>,
        private val ctx: ChannelHandlerContext) : (Packet<ResponseHeader>) -> Unit {

    override fun invoke(packet: Packet<ResponseHeader>) {
        // A response whose call id differs from the request's throws IllegalStateException before
        // anything is written.
        check(packet.header.thrift.callId == header.thrift.callId)
        if (ctx.channel().eventLoop().inEventLoop()) {
            // Written here without flushing, unlike the scheduled path below.
            ctx.write(packet, ctx.voidPromise())
            packet.close()
        } else {
            // The event loop may reject the task; the response is then dropped.
            try {
                ctx.channel().eventLoop().execute {
                    ctx.writeAndFlush(packet, ctx.voidPromise())
                    packet.close()
                }
            } catch (e: RejectedExecutionException) {
                IPCServer.LOG.info("Ignored pending response: {}.", packet.header.thrift.callId)
            }
        }

        // Logged on every call, even when the scheduled write was rejected.
        IPCServer.LOG.trace("Send response, id: {}, requestId: {}.", dispatcher.connection.id, packet.header.thrift.callId)
    }
}
