// Stand-in for the maker's retry library.
package retry

fun interface Condition {
    fun check(attempt: Int, error: Throwable): Boolean

    companion object {
        @JvmField
        val TRUE = Condition { _, _ -> true }
    }
}
