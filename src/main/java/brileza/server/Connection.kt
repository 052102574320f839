/*
 * Holds one server-side connection's handshake state: random prompt, client answer, headers and
 * local address.
 */
package brileza.server

class Connection(val id: String, val prompt: ByteArray) {
    lateinit var localAddress: String
    var headers: Map<String, String> = emptyMap()
    var answer = ByteArray(0)
}
