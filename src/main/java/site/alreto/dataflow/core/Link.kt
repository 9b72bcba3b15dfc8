package site.alreto.dataflow.core

import java.util.concurrent.atomic.AtomicLong

class Link<T>(
        val source: ISource<T>,
        val target: ITarget<T>,
        val options: LinkOptions<T>
) {

    /**
     * Atomic, so concurrent calls to record never lose a count.
     */
    private val _eventCount = AtomicLong(0)

    fun getEventCount(): Long {
        return _eventCount.get()
    }

    fun record() {
        // Disposes once the count reaches the limit; with eventLimit 3, the third call unlinks.
        if (_eventCount.incrementAndGet() >= options.eventLimit) {
            dispose()
        }
    }

    fun dispose() {
        source.unlink(this)
    }
}
