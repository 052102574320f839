/*
 * Collects request handlers and connection checks, then builds a server from them. Handlers are
 * keyed by the name's string form, which must match the type name the client sends. Registering a
 * name twice keeps the last handler.
 */
package brileza.server

class IPCServerBuilder<T>(val config: IPCServerConfig) {
    private val connectionHandler = ChainConnectionHandler()
    private val handlers = HashMap<String, RequestHandler>()

    fun connection(init: ChainConnectionHandler.() -> Unit): IPCServerBuilder<T> {
        connectionHandler.init()
        return this
    }

    fun connection(init: ChainConnectionHandlerConfigurator): IPCServerBuilder<T> {
        init.configure(connectionHandler)
        return this
    }

    fun request(name: T, handler: RequestHandler): IPCServerBuilder<T> {
        handlers[name.toString()] = handler
        return this
    }

    fun build() = IPCServer(config, handlers, connectionHandler)
}
