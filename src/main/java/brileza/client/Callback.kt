/*
 * Receives the response packet that ends a client call, whatever its status.
 */
package brileza.client

import brileza.common.Packet
import brileza.protocol.ResponseHeader

fun interface Callback {
    fun doCallback(response: Packet<ResponseHeader>)
}
