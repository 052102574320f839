package brileza.server

import brileza.common.ConnectionRejectException

/**
 * Handler for connection events.
 *
 */
interface ConnectionHandler {
    /**
     * Called when client established connection.
     */
    @Throws(ConnectionRejectException::class)
    fun handle(connection: Connection)

    /**
     * Called when client closed connection or server rejected connection.
     */
    fun inactive(connection: Connection) {

    }

    /**
     * Called when client connection is idle.
     */
    fun timeout(connection: Connection) {

    }
}
