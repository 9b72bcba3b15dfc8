/*
 * Gives a target its own source: offer hands an event to a SourceCore and returns the id it
 * yields, paired with one link to the owner, and consume asks the core for that id.
 */
package site.alreto.dataflow.core

import site.alreto.dataflow.core.internal.SourceCore

/**
 * Source through which events are posted directly to its owner target.
 */
class DefaultSource<T>(owner: ITarget<T>) : ISource<T> {

    /**
     * Built once, so every offer returns the same link, with default link options.
     */
    private val link: Link<T> = Link(this, owner, linkOptions())

    override val name = "default source of ${owner.name}"

    private val core = SourceCore<T>()

    override fun consume(id: Long, link: Link<T>): Pair<Boolean, T?> {
        return core.consume(id)
    }

    override fun linkTo(target: ITarget<T>, options: LinkOptions<T>): Nothing {
        throw Exception("这个方法没有任何作用")
    }

    override fun unlink(link: Link<T>): Nothing {
        throw Exception("这个方法没有任何作用")
    }

    fun offer(event: T): Pair<Long, Link<T>> {
        return core.offer(event) to link
    }
}
