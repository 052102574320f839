@file:JvmName("IPCServerBuilderKt")

package brileza.server

/**
 * Builder of server.
 *
 * @param config Configuration.
 * @param init Initializer.
 * @return IPCServer
 */
fun <T> server(config: IPCServerConfig = IPCServerConfig(),
               init: IPCServerBuilder<T>.() -> Unit = {}): IPCServer =
        IPCServerBuilder<T>(config).apply(init).build()
