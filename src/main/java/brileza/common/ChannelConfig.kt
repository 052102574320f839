/*
 * Holds the connect timeout, in milliseconds, that the client bootstrap uses.
 */
package brileza.common

import config.Value

class ChannelConfig {
    @Value
    var connectionTimeoutMs = 20_000
}
