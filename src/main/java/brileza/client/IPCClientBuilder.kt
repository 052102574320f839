/*
 * Collects the settings for an IPCClient through chained setters, each of which mutates this
 * builder and returns it; build then passes them to the IPCClient constructor. The config lambdas
 * edit the same config instance that build hands over.
 */
package brileza.client

import java.net.SocketAddress
import java.util.UUID

import brileza.protocol.Prompt

class IPCClientBuilder<T: RequestType> @JvmOverloads constructor(private var endpoint: SocketAddress, val config: IPCClientConfig = IPCClientConfig()) {
    private var threadContext: ThreadContext? = null
    /**
     * By default every prompt is answered with an empty byte array.
     */
    private var promptHandler: (Prompt) -> ByteArray = { ByteArray(0) }
    /**
     * A random UUID string serves as the id unless id() replaces it.
     */
    private var id: String = UUID.randomUUID().toString()

    fun config(init: (IPCClientConfig) -> Unit): IPCClientBuilder<T> {
        init(config)
        return this
    }

    fun config(init: IPCClientConfigurator): IPCClientBuilder<T> {
        init.configure(config)
        return this
    }

    fun threadContext(threadContext: ThreadContext?): IPCClientBuilder<T> {
        this.threadContext = threadContext
        return this
    }

    fun prompt(handler: (Prompt) -> ByteArray): IPCClientBuilder<T> {
        this.promptHandler = handler
        return this
    }

    fun prompt(handler: PromptHandler): IPCClientBuilder<T> {
        prompt(handler::handle)
        return this
    }

    fun id(id: String): IPCClientBuilder<T> {
        this.id = id
        return this
    }

    fun build(): IPCClient<T> {
        // A null threadContext, whether never set or explicitly cleared, falls back to
        // ThreadContext.getDefault().
        return IPCClient(endpoint, config, threadContext ?: ThreadContext.getDefault(), promptHandler, id)
    }
}
