/*
 * Pairs a Thrift header with a body; close releases the body's buffer.
 */
package brileza.common

import org.apache.thrift.TSerializable

class Packet<T : TSerializable>(val header: PacketHeader<T>, val body: Body) : AutoCloseable {
    constructor(header: T, body: Body) : this(PacketHeader(header), body)

    override fun close() {
        body.data().release()
    }
}
