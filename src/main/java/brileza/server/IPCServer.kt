/*
 * Listens for clients and serves their requests. Each accepted channel gets a new Connection with
 * a random prompt. RequestDispatcher sends the prompt and passes the client's answer and headers
 * to the connection handler. After acceptance it routes each frame by call type to a registered
 * RequestHandler. Responses are written during the read and flushed once per read batch.
 */
package brileza.server

import io.netty.bootstrap.ServerBootstrap
import io.netty.buffer.ByteBuf
import io.netty.channel.*
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.*

import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.UUID

import brileza.common.*
import brileza.protocol.*

import org.slf4j.LoggerFactory

class IPCServer internal constructor(
        private val config: IPCServerConfig,
        private val handlers: Map<String, RequestHandler>,
        private val connectionHandler: ConnectionHandler) : AutoCloseable {
    private val group = NioEventLoopGroup()
    /**
     * Binding in the initialiser blocks until the port is bound, so endpoint holds the real port
     * even when config.port is 0.
     */
    private val channel = ServerBootstrap().group(group).channel(NioServerSocketChannel::class.java)
            .childHandler(object : ChannelInitializer<SocketChannel>() {
                override fun initChannel(ch: SocketChannel) {
                    val connection = Connection(UUID.randomUUID().toString(), ByteArray(16).also(RANDOM::nextBytes))
                    // There is no idle handler here; heartbeats are requests with call id -1,
                    // answered below.
                    ch.pipeline().addLast(LengthFieldBasedFrameDecoder(config.maxRequestPacketSize, 0, 4, 0, 4),
                            LengthFieldPrepender(4), PacketEncoder(), RequestDispatcher(connection))
                }
            }).bind(config.port).sync().channel()

    val endpoint = channel.localAddress() as InetSocketAddress

    override fun close() {
        channel.close().sync()
        group.shutdownGracefully()
    }

    internal inner class RequestDispatcher(val connection: Connection) : SimpleChannelInboundHandler<ByteBuf>() {
        /**
         * Flips once, when the connection handler accepts; until then each frame is read as a
         * ConnectRequest.
         */
        private var accepted = false

        override fun channelActive(ctx: ChannelHandlerContext) {
            connection.localAddress = (ctx.channel().localAddress() as InetSocketAddress).hostString
            ctx.writeAndFlush(TEncoder.encode(Prompt().setBody(connection.prompt), ctx.alloc().buffer()))
        }

        override fun channelRead0(ctx: ChannelHandlerContext, msg: ByteBuf) {
            if (!accepted) {
                val request = TEncoder.decode(ConnectRequest(), msg)
                connection.headers = request.headers
                connection.answer = request.getAnswer()
                val response = ConnectResponse()
                try {
                    connectionHandler.handle(connection)
                    accepted = true
                } catch (e: ConnectionRejectException) {
                    response.setRejected(e.message)
                }
                // A rejected client gets its reason, and the channel closes once that write
                // completes.
                ctx.writeAndFlush(TEncoder.encode(response, ctx.alloc().buffer())).also { if (!accepted) it.addListener(ChannelFutureListener.CLOSE) }
                return
            }
            // Decoding the header advances the reader, so the rest of msg becomes the request
            // body.
            val header = TEncoder.decode(RequestHeader(), msg)
            val handler = handlers[header.callType]
            when {
                // Heartbeats are answered OK with the same -1 id, which the client's end ignores.
                // Unknown types get NOT_FOUND with the caller's id.
                header.callId == -1L -> ctx.write(Packet(ResponseHeader(-1, StatusCode.OK), PlainBody.EMPTY))
                handler == null -> ctx.write(Packet(ResponseHeader(header.callId, StatusCode.NOT_FOUND), PlainBody.EMPTY))
                else -> Packet(header, PlainBody(msg)).let { handler.handle(connection, it, ResponseSender(this, it.header, ctx)) }
            }
        }

        override fun channelReadComplete(ctx: ChannelHandlerContext) {
            ctx.flush()
        }

        /**
         * Called for every closed channel, rejected ones included.
         */
        override fun channelInactive(ctx: ChannelHandlerContext) {
            connectionHandler.inactive(connection)
        }
    }

    companion object {
        internal val LOG = LoggerFactory.getLogger(IPCServer::class.java)
        private val RANDOM = SecureRandom()
    }
}
