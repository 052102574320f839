/*
 * Wraps the callback stored with each pending client request.
 */
package brileza.client

class CallbackInfo(val func: Callback)
