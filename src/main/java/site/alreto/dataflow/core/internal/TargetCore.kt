package site.alreto.dataflow.core.internal

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import site.alreto.dataflow.core.ExecutableOptions
import site.alreto.dataflow.core.Feedback
import site.alreto.dataflow.core.Link
import site.alreto.dataflow.core.executableOptions

internal class TargetCore<T>(
    private val options: ExecutableOptions = executableOptions(),
    internal val action: (T) -> Unit
) {
    internal val parallelismDegree = AtomicInteger(0)

    /**
     * Postponed (id, link) pairs, kept in arrival order.
     */
    private val waitingQueue = ConcurrentLinkedQueue<Pair<Long, Link<T>>>()

    private fun postpone(id: Long, link: Link<T>): Boolean = waitingQueue.add(id to link)

    internal fun nextPostponed(): Pair<Long, Link<T>>? = waitingQueue.poll()

    /**
     * With no dispatcher, idle threads end after 100 ms, at most four tasks wait inside the
     * executor, and no task is rejected: the count of slots alone bounds how many actions run.
     */
    private val executor: Executor =
        options.dispatcher ?: ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            100,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(4)
        )

    fun offer(id: Long, link: Link<T>): Feedback =
        if (parallelismDegree.incrementAndGet() > options.parallelismDegree) {
            postpone(id, link)
            // The pair is queued before the count is given up, so release finds it if a slot freed
            // meanwhile.
            release()
            Feedback.Postponed
        } else {
            start(id, link)
        }

    /**
     * Runs the action on the event held under id in the slot that the caller reserved.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(id: Long, link: Link<T>): Feedback {
        val pair = link.source.consume(id, link)

        // Nothing was available under this id, so the reserved slot is released without
        // running the action.
        return if (pair.first) {
            executor.execute {
                // The slot is given up even when the action throws.
                try {
                    action(pair.second as T)
                } finally {
                    release()
                }
            }
            Feedback.Accepted
        } else {
            release()
            Feedback.NotAvailable
        }
    }

    /**
     * Gives up the caller's count, then, while a pair is postponed and a slot is free, reserves the
     * slot and starts the oldest pair in it, so no pair goes back behind newer ones. While the count
     * shows every slot held, the holders drain as they give up theirs.
     */
    private fun release() {
        while (parallelismDegree.decrementAndGet() < options.parallelismDegree && waitingQueue.isNotEmpty()) {
            if (parallelismDegree.incrementAndGet() > options.parallelismDegree) continue
            val next = nextPostponed() ?: continue
            start(next.first, next.second)
            return
        }
    }

}
