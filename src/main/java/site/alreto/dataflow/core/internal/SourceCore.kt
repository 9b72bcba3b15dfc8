/*
 * Keeps each offered event under a fresh, increasing id until it is consumed by that id, consumed
 * as the oldest held, or dropped; offer, consume and drop lock the buffer.
 */
package site.alreto.dataflow.core.internal

import java.util.concurrent.atomic.AtomicLong

internal class SourceCore<T> {
    private val id = AtomicLong(0)

    private val buffer = HashMap<Long, T>()

    val bufferCount: Int get() = buffer.size

    fun offer(event: T): Long {
        val nId = id.incrementAndGet()
        synchronized(buffer) { buffer[nId] = event }
        return nId
    }

    fun consume(id: Long): Pair<Boolean, T?> {
        return synchronized(buffer) {
            val has = buffer.containsKey(id)
            has to if (has) buffer.remove(id) else null
        }
    }

    fun consume(): Pair<Boolean, T?> {
        return synchronized(buffer) {
            val has = buffer.isNotEmpty()

            // With ids 3 and 5 held, 3 is removed and returned.
            has to if (has) buffer.remove(buffer.keys.min()) else null
        }
    }

    fun drop(id: Long) {
        synchronized(buffer) { buffer.remove(id) }
    }

}
