/*
 * Shares one daemon-threaded event loop group and two blocking limits among all clients built on
 * it. Call permits count calls in flight, and size permits count request body bytes; both are
 * taken in send and returned when the call ends.
 */
package brileza.client

import io.netty.channel.nio.NioEventLoopGroup
import io.netty.util.concurrent.DefaultThreadFactory

import java.util.concurrent.Semaphore

class ThreadContext(val config: ThreadContextConfig) {
    internal val group = NioEventLoopGroup(config.eventLoopThreads, DefaultThreadFactory(config.poolName, true))
    internal val parallelCalls = Semaphore(config.maxParallelCalls)
    internal val parallelRequestContentSize = Semaphore(config.maxParallelRequestContentSize)

    companion object {
        private val DEFAULT by lazy { ThreadContext(ThreadContextConfig()) }

        @JvmStatic
        fun getDefault() = DEFAULT
    }
}
