package brileza.client

import config.Value

class ThreadContextConfig {

    @Value
    var poolName = "thread-context-default"

    @Value
    var eventLoopThreads = 0

    /**
     * Max parallel calls, that can be initialized by [IPCClient].
     */
    @Value
    var maxParallelCalls = 128

    /**
     * Max sum of content size in bytes, that can be written along parallel threads simultaneously.
     */
    @Value
    var maxParallelRequestContentSize = 16 * 1024 * 1024

    /**
     * Max size of single write operation, which content is not yet fully written to socket channel.
     */
    @Value
    var maxWriteBatchSize = 8 * 1024
}
