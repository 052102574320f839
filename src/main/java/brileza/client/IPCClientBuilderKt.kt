/*
 * Creates a builder, runs init on it as receiver, then builds; omitting init keeps every builder
 * default.
 */
@file:JvmName("IPCClientBuilderKt")

package brileza.client

import java.net.SocketAddress

fun <T: RequestType> client(
        endpoint: SocketAddress,
        config: IPCClientConfig = IPCClientConfig(),
        init: (IPCClientBuilder<T>.() -> Unit) = {}): IPCClient<T> {
    val builder = IPCClientBuilder<T>(endpoint, config)
    init(builder)
    return builder.build()
}
