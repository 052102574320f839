/*
 * Listening port (0 picks a free one) and the largest accepted request frame.
 */
package brileza.server

import config.Value

class IPCServerConfig {
    @Value
    var port = 0

    @Value
    var maxRequestPacketSize = 10 * 1024 * 1024
}
