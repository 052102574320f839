/*
 * Serves one request and answers through echo, or not at all.
 */
package brileza.server

import brileza.common.Packet
import brileza.protocol.RequestHeader
import brileza.protocol.ResponseHeader

fun interface RequestHandler {
    fun handle(connection: Connection, request: Packet<RequestHeader>, echo: (Packet<ResponseHeader>) -> Unit)
}
