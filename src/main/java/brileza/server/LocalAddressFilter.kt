/*
 * Rejects connections whose local address is missing from the allow set or present in the deny
 * set.
 */
package brileza.server

import brileza.common.ConnectionRejectException

class LocalAddressFilter(private val allow : Set<String>, private val deny : Set<String>) : ConnectionHandler {
  override fun handle(connection: Connection) {
    val address = connection.localAddress
    // An address in both sets is rejected.
    if (allow.contains(address) && !deny.contains(address)) return
    throw ConnectionRejectException("Local $address was not allowed.")
  }
}
