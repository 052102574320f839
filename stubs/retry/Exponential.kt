// Stand-in for the maker's retry library.
package retry

class Exponential(val baseMs: Long = 100, val maxMs: Long = 10_000) {
    fun delayMs(attempt: Int): Long = minOf(maxMs, baseMs shl (attempt - 1).coerceIn(0, 30))
}
