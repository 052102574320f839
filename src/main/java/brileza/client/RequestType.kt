/*
 * timeoutMs returns null and isIdempotent false unless an implementation overrides them.
 */
package brileza.client

interface RequestType {
    val name: String
    fun timeoutMs(): Long? = null
    val isIdempotent: Boolean get() = false
}
