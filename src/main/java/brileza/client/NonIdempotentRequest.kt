package brileza.client

/**
 * Create a new non-idempotent request type with the given {@code name}. By
 * 'non idempotent' we mean that this request can <b>NOT</b> be safely retried when a failure
 * occurs.
 */
class NonIdempotentRequest(override val name: String) : RequestType {
  /**
   * False means a failed request of this type must not be retried.
   */
  override val isIdempotent = false
  override fun toString() = "$name/n"
}
