/*
 * Multiplexes calls to one server over a single channel, matching responses to callbacks by call
 * id. The constructor blocks in connect until the prompt handshake is accepted. send registers and
 * writes a request, and end completes each call once, by response, timeout or connection error,
 * and returns its permits. When an accepted channel drops, lost fails non-idempotent calls and
 * reconnects on another thread to resend the idempotent ones.
 */
package brileza.client

import io.netty.bootstrap.Bootstrap
import io.netty.buffer.ByteBuf
import io.netty.channel.*
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.*
import io.netty.handler.timeout.*

import java.io.IOException
import java.net.SocketAddress
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

import brileza.common.*
import brileza.protocol.*
import brileza.protocol.StatusCode.*

class IPCClient<T : RequestType>(
        private val endpoint: SocketAddress,
        private val config: IPCClientConfig,
        private val threadContext: ThreadContext,
        private val promptHandler: (Prompt) -> ByteArray,
        val id: String) : AutoCloseable {
    // Whichever of response, timeout or error removes an entry first wins; later ones find nothing
    // and do nothing.
    private val pending = ConcurrentHashMap<Long, PendingRequest<T>>()
    private val callIds = AtomicLong()
    @Volatile private var closed = false
    // Construction blocks here until the server accepts, so this is declared after the fields that
    // connect and lost read. It is volatile because the reconnect thread replaces it.
    @Volatile private var channel = connect()

    // A rejection arrives as ConnectionRejectException and is thrown at once. IOExceptions,
    // including a drop mid-handshake, are retried while the client is open and connectRetry
    // agrees. For example, a condition passing attempts 1 and 2 gives three tries.
    private tailrec fun connect(attempt: Int = 1): Channel {
        val accepted = CompletableFuture<Unit>()
        val error = try {
            return Bootstrap().group(threadContext.group).channel(NioSocketChannel::class.java)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, config.channel.connectionTimeoutMs)
                    .handler(ResponseHandler(accepted)).connect(endpoint).sync().channel().also { accepted.get() }
        } catch (e: Exception) {
            (e as? ExecutionException)?.cause ?: e
        }
        if (closed || error !is IOException || !config.connectRetry.check(attempt, error)) throw error
        Thread.sleep(config.connectBackOff.delayMs(attempt))
        return connect(attempt + 1)
    }

    // Blocks for one call permit plus one size permit per body byte, and end returns both. A
    // timeout of 0 or less schedules none. A failed write leaves an idempotent call pending to be
    // resent, unless the client is closed.
    fun send(type: T, body: Body, callback: Callback) {
        threadContext.parallelCalls.acquire()
        threadContext.parallelRequestContentSize.acquire(body.data().readableBytes())
        val callId = callIds.incrementAndGet()
        val packet = Packet(RequestHeader(callId, type.name), body)
        pending[callId] = PendingRequest(Request(type, packet, System.currentTimeMillis()), CallbackInfo(callback))
        val timeoutMs = type.timeoutMs() ?: config.requestTimeoutMs
        if (timeoutMs > 0) threadContext.group.schedule({ end(callId, TIMEOUT) }, timeoutMs, TimeUnit.MILLISECONDS)
        channel.writeAndFlush(packet).addListener {
            if (!it.isSuccess && (closed || !type.isIdempotent)) end(callId, CONNECTION_ERROR)
        }
    }

    // The size release measures the same readable bytes that send acquired, because encoding
    // leaves the body unread. The request buffer is freed only after the callback.
    private fun end(callId: Long, status: StatusCode, body: Body = PlainBody.EMPTY) {
        val request = pending.remove(callId) ?: return
        val packet = request.request.packet
        threadContext.parallelCalls.release()
        threadContext.parallelRequestContentSize.release(packet.body.data().readableBytes())
        request.doResponse(Packet(ResponseHeader(callId, status), body))
        packet.close()
    }

    // Once the client is closed, every pending call fails. Reconnecting blocks, so it runs off the
    // event loop; if it fails, close fails the remaining calls.
    private fun lost() {
        pending.forEach { (callId, request) -> if (closed || !request.request.type.isIdempotent) end(callId, CONNECTION_ERROR) }
        if (!closed) thread(name = "$id-reconnect") {
            try {
                channel = connect().also { if (closed) it.close() }
                pending.values.filter { it.request.type.isIdempotent }.forEach { channel.writeAndFlush(it.request.packet) }
            } catch (e: Exception) {
                if (closed) return@thread
                close()
                throw e
            }
        }
    }

    override fun close() {
        closed = true
        channel.close()
        lost()
    }

    private inner class ResponseHandler(private val accepted: CompletableFuture<Unit>) : SimpleChannelInboundHandler<ByteBuf>() {
        private var prompted = false

        override fun handlerAdded(ctx: ChannelHandlerContext) {
            // These handlers are placed ahead of this one in this order. Inbound frames lose their
            // 4-byte length before reaching it, and outbound packets are encoded, then
            // length-prefixed.
            ctx.pipeline().addFirst(IdleStateHandler(config.heartbeatTimeoutMs, config.heartbeatIntervalMs, 0, TimeUnit.MILLISECONDS),
                    LengthFieldBasedFrameDecoder(config.maxResponsePacketSize, 0, 4, 0, 4), LengthFieldPrepender(4), PacketEncoder())
        }

        override fun channelRead0(ctx: ChannelHandlerContext, msg: ByteBuf) {
            if (accepted.isDone) {
                // Later frames are a header then the body. msg is released after this method
                // returns, and end runs the callback before that.
                val header = TEncoder.decode(ResponseHeader(), msg)
                end(header.callId, header.statusCode, PlainBody(msg))
            } else if (prompted) {
                val rejected = TEncoder.decode(ConnectResponse(), msg).rejected
                if (rejected == null) accepted.complete(Unit) else accepted.completeExceptionally(ConnectionRejectException(rejected))
            } else {
                prompted = true
                val request = ConnectRequest().setHeaders(config.headers).setAnswer(promptHandler(TEncoder.decode(Prompt(), msg)))
                ctx.writeAndFlush(TEncoder.encode(request, ctx.alloc().buffer()))
            }
        }

        override fun userEventTriggered(ctx: ChannelHandlerContext, evt: Any) {
            if (evt !is IdleStateEvent) return
            // Reader idle closes the channel, which leads to lost. Writer idle sends a heartbeat
            // with call id -1, and end ignores its reply.
            if (evt.state() == IdleState.READER_IDLE) ctx.close()
            else if (accepted.isDone) ctx.writeAndFlush(Packet(RequestHeader(-1, ""), PlainBody.EMPTY))
        }

        override fun channelInactive(ctx: ChannelHandlerContext) {
            // Before acceptance this fails connect with a retriable IOException. After acceptance
            // it runs lost, and after a rejection it does nothing.
            if (!accepted.completeExceptionally(IOException("Connection closed.")) && !accepted.isCompletedExceptionally) lost()
        }
    }
}
