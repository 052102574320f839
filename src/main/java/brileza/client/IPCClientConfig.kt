/*
 * Holds mutable client settings, each field marked @Value and given a default; the builder's
 * config overloads edit one instance in place.
 */
package brileza.client

import config.Value

import java.util.TreeMap

import brileza.common.ChannelConfig

import retry.Condition
import retry.Exponential

class IPCClientConfig {
    @Value
    var maxResponsePacketSize: Int = 10 * 1024 * 1024

    @Value
    var heartbeatIntervalMs: Long = 1_000

    /** Default request timeout. */
    @Value
    var requestTimeoutMs: Long = 0

    @Value
    var heartbeatTimeoutMs: Long = 10_000

    @Value
    var channel: ChannelConfig = ChannelConfig()

    @Value
    var headers: TreeMap<String, String> = TreeMap()

    @Value
    var connectRetry: Condition = Condition.TRUE

    @Value
    var connectBackOff: Exponential = Exponential()
}
