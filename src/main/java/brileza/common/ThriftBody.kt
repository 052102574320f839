/*
 * Encodes a Thrift object through TEncoder, at construction, into a buffer from the given
 * allocator, pooled by default.
 */
package brileza.common

import io.netty.buffer.ByteBuf
import io.netty.buffer.ByteBufAllocator
import io.netty.buffer.PooledByteBufAllocator

import org.apache.thrift.TSerializable

/**
 * Thrift对象内容
 */
class ThriftBody @JvmOverloads constructor(private val obj : TSerializable, allocator: ByteBufAllocator = PooledByteBufAllocator.DEFAULT) : Body, AutoCloseable {
  private val buf: ByteBuf = TEncoder.encode(obj, allocator.buffer())
  override fun data() = buf
  /**
   * Releases the buffer, so data() must not be used afterward.
   */
  override fun close() { buf.release() }
  override fun toString(): String = obj.toString()
}
