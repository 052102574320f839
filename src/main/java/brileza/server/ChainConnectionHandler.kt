/*
 * Passes each connection event to the added handlers in order; handle stops at the first handler
 * that throws, and the later ones are skipped.
 */
package brileza.server

import brileza.common.ConnectionRejectException

/**
 * Chain implementation of handler.
 *
 */
class ChainConnectionHandler : ConnectionHandler {
    private val chain = ArrayList<ConnectionHandler>()

    fun add(handler: ConnectionHandler) {
        chain.add(handler)
    }

    /**
     * The wrapper object is not kept or returned, so a handler added as a lambda cannot later be
     * taken out with remove.
     */
    fun add(handler: (Connection) -> Unit) = add(object : ConnectionHandler {
        override fun handle(connection: Connection) {
            handler(connection)
        }
    })

    /**
     * Removes only the first equal entry when a handler was added more than once.
     */
    fun remove(handler: ConnectionHandler) {
        chain.remove(handler)
    }

    @Throws(ConnectionRejectException::class)
    override fun handle(connection: Connection) {
        chain.forEach { it.handle(connection) }
    }

    override fun inactive(connection: Connection) {
        chain.forEach { it.inactive(connection) }
    }

    override fun timeout(connection: Connection) {
        chain.forEach { it.timeout(connection) }
    }
}
