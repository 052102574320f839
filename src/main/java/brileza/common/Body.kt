/*
 * Exposes a request or response body as a Netty buffer, with NIO and byte-array views.
 */
package brileza.common

import io.netty.buffer.ByteBuf

import java.nio.ByteBuffer

/**
 * 请求/响应主体
 */
interface Body {
  /**
   * 请求/响应内容，使用前需 #retain()，使用完成后需调用 #release()
   */
  fun data(): ByteBuf

  fun nioBufferData(): ByteBuffer = data().nioBuffer()

  fun arrayData(): ByteArray {
    val buf = data()
    val bs = ByteArray(buf.readableBytes())
    // Copies without moving the reader index.
    buf.getBytes(buf.readerIndex(), bs)
    return bs
  }
}
