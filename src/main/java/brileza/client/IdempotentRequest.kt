package brileza.client

/**
 * Create a new idempotent request type with the given {@code name}. By
 * 'idempotent' we mean that this request can be safely retried when a failure
 * occurs.
 */
class IdempotentRequest(override val name: String) : RequestType {
  override val isIdempotent = true
  /**
   * The /i suffix marks idempotent types, beside /n for non-idempotent ones.
   */
  override fun toString() = "$name/i"
}
