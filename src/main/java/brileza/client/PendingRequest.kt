/*
 * Pairs a sent request with its callback; doResponse passes the response packet to the callback,
 * then logs any Exception it throws, along with the callId, rather than rethrowing it.
 */
package brileza.client

import brileza.common.Packet
import brileza.protocol.ResponseHeader

import org.slf4j.LoggerFactory

class PendingRequest<T: RequestType>(val request: Request<T>, val callback: CallbackInfo){
    fun doResponse(response: Packet<ResponseHeader>) {
        try {
            callback.func.doCallback(response)
        } catch(e: Exception) {
            LOG.warn("Callback failed for request: {}", request.packet.header.thrift.callId, e)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(PendingRequest::class.java)
    }
}
