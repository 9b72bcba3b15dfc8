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

    private fun bind(id: Long, link: Link<T>): Boolean = waitingQueue.add(id to link)

    internal fun unbind(): Pair<Long, Link<T>>? = waitingQueue.poll()

    /**
     * With no dispatcher, idle threads end after 100 ms and at most four tasks wait inside the
     * executor.
     */
    private val executor: Executor =
        options.dispatcher ?: ThreadPoolExecutor(
            0,
            options.parallelismDegree,
            100,
            TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(4)
        )

    @Suppress("UNCHECKED_CAST")
    fun offer(id: Long, link: Link<T>): Feedback =
        if (parallelismDegree.incrementAndGet() > options.parallelismDegree) {
            bind(id, link)
            parallelismDegree.decrementAndGet()
            Feedback.Postponed
        } else {
            val pair = link.source.consume(id, link)

            // Nothing was available under this id, so the reserved slot is released without
            // running the action.
            if (pair.first) {
                executor.execute {
                    action(pair.second as T)
                    // The slot is freed before draining so the re-offers below can take it.
                    parallelismDegree.decrementAndGet()
                    // re-offer the postponed events until the waiting queue is empty or one is
                    // postponed again; the task that took the slot drains the rest when it ends
                    do {
                        val next = unbind() ?: break
                    } while (offer(next.first, next.second) != Feedback.Postponed)
                }
                Feedback.Accepted
            } else {
                parallelismDegree.decrementAndGet()
                Feedback.NotAvailable
            }
        }

}
