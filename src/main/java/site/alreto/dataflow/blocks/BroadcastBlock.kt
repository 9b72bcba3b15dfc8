package site.alreto.dataflow.blocks

import site.alreto.dataflow.core.DefaultSource
import site.alreto.dataflow.core.Feedback
import site.alreto.dataflow.core.ISource
import site.alreto.dataflow.core.ITarget
import site.alreto.dataflow.core.Link
import site.alreto.dataflow.core.LinkOptions
import site.alreto.dataflow.core.internal.LinkManager
import site.alreto.dataflow.core.internal.SourceCore
import site.alreto.dataflow.core.internal.otherwise
import site.alreto.dataflow.core.internal.then

/**
 * Target that consumes each event offered to it and source that offers a copy of it, under an id
 * of its own, to every link whose predicate accepts it.
 */
class BroadcastBlock<T>(override val name: String = "broadcast") : ITarget<T>, ISource<T> {

    override val defaultSource = DefaultSource(this)

    private val copies = SourceCore<T>()

    private val links = LinkManager(this)

    /**
     * A copy whose target answers with negative feedback is dropped.
     */
    @Suppress("UNCHECKED_CAST")
    override fun offer(id: Long, link: Link<T>): Feedback {
        val (has, event) = link.source.consume(id, link)
        if (!has) return Feedback.NotAvailable
        val value = event as T
        for (out in links.links.filter { it.options.predicate(value) }) {
            val copy = copies.offer(value)
            out.target.offer(copy, out).positive.then { out.record() }.otherwise { copies.drop(copy) }
        }
        return Feedback.Accepted
    }

    override fun consume(id: Long, link: Link<T>): Pair<Boolean, T?> = copies.consume(id)

    override fun linkTo(target: ITarget<T>, options: LinkOptions<T>): Link<T> = links.build(target, options)

    override fun unlink(link: Link<T>) = links.cancel(link)
}
