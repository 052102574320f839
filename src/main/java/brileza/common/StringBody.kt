/*
 * Encodes the string as UTF-8 once and always returns that same buffer.
 */
package brileza.common

import io.netty.buffer.Unpooled

/**
 * 字符串内容
 */
data class StringBody(val data: String) : Body {
  private val buf = Unpooled.wrappedBuffer(data.toByteArray())
  override fun data() = buf
}
