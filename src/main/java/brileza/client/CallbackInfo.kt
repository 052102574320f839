package brileza.client

class CallbackInfo(private val func: Callback) {
    fun getFunc() = func
}
