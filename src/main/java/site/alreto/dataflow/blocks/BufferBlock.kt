package site.alreto.dataflow.blocks

import java.util.concurrent.Semaphore

import site.alreto.dataflow.core.DefaultSource
import site.alreto.dataflow.core.Feedback
import site.alreto.dataflow.core.IReceivable
import site.alreto.dataflow.core.ISource
import site.alreto.dataflow.core.ITarget
import site.alreto.dataflow.core.Link
import site.alreto.dataflow.core.LinkOptions
import site.alreto.dataflow.core.internal.LinkManager
import site.alreto.dataflow.core.internal.SourceCore
import site.alreto.dataflow.core.internal.otherwise

/**
 * Target that consumes each event offered to it and source that offers it to its links; an event
 * that no link took stays kept until [receive] returns it, oldest first.
 */
class BufferBlock<T>(override val name: String = "buffer") : ITarget<T>, ISource<T>, IReceivable<T> {

    override val defaultSource = DefaultSource(this)

    private val events = SourceCore<T>()

    private val links = LinkManager(this)

    /**
     * One permit for each event that no link took.
     */
    private val kept = Semaphore(0)

    @Suppress("UNCHECKED_CAST")
    override fun offer(id: Long, link: Link<T>): Feedback {
        val (has, event) = link.source.consume(id, link)
        if (!has) return Feedback.NotAvailable
        links.offer(events.offer(event as T), event).otherwise { kept.release() }
        return Feedback.Accepted
    }

    @Suppress("UNCHECKED_CAST")
    override fun receive(): T {
        kept.acquire()
        return events.consume().second as T
    }

    override fun consume(id: Long, link: Link<T>): Pair<Boolean, T?> = events.consume(id)

    override fun linkTo(target: ITarget<T>, options: LinkOptions<T>): Link<T> = links.build(target, options)

    override fun unlink(link: Link<T>) = links.cancel(link)
}
