/*
 * Holds a request's type, header packet and timestamp, with value equality.
 */
package brileza.client

import brileza.common.Packet
import brileza.protocol.RequestHeader

data class Request<T : RequestType>(val type: T, val packet: Packet<RequestHeader>, val timestamp: Long) {
}
