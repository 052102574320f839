/*
 * Converts Thrift structs to and from Netty buffers in the binary protocol. encode appends and
 * returns the same buffer, and decode consumes the header, so the unread bytes that remain are the
 * body.
 */
package brileza.common

import io.netty.buffer.*

import org.apache.thrift.TSerializable
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.transport.TIOStreamTransport

object TEncoder {
    fun encode(obj: TSerializable, buf: ByteBuf): ByteBuf {
        obj.write(TBinaryProtocol(TIOStreamTransport(ByteBufOutputStream(buf))))
        return buf
    }

    fun <T : TSerializable> decode(obj: T, buf: ByteBuf): T {
        obj.read(TBinaryProtocol(TIOStreamTransport(ByteBufInputStream(buf))))
        return obj
    }
}
