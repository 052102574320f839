/*
 * Wraps raw bytes, from an array or NIO buffer, as a body without copying them.
 */
package brileza.common

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled

import java.nio.ByteBuffer

/**
 * 无格式原始内容
 */
data class PlainBody(private val body: ByteBuf) : Body {
  constructor(array: ByteArray): this(Unpooled.wrappedBuffer(array))
  constructor(buf: ByteBuffer): this(Unpooled.wrappedBuffer(buf))
  override fun data() = body
  companion object {
    /**
     * Shared empty body backed by Netty's empty buffer.
     */
    @JvmStatic
    val EMPTY = PlainBody(Unpooled.EMPTY_BUFFER)
  }
}
