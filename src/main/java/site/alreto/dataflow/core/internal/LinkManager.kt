package site.alreto.dataflow.core.internal

import site.alreto.dataflow.core.ISource
import site.alreto.dataflow.core.ITarget
import site.alreto.dataflow.core.Link
import site.alreto.dataflow.core.LinkOptions

internal class LinkManager<T>(private val owner: ISource<T>) {

    /**
     * Returns a copy, so a list already handed out does not change on later build or cancel calls.
     */
    val links: List<Link<T>>
        get() = synchronized(_links) { _links.toList() }

    private val _links = mutableListOf<Link<T>>()

    /**
     * The link is registered before it is returned to the caller.
     */
    fun build(target: ITarget<T>, options: LinkOptions<T>): Link<T> =
        Link(owner, target, options).also { link ->
            synchronized(_links) { _links.add(link) }
        }

    fun cancel(link: Link<T>) {
        synchronized(_links) { _links.remove(link) }
    }

    /**
     * Offers the event held under id to the links in the order they were made, skipping a link
     * whose predicate rejects it, until a target answers with positive feedback; that link records
     * the event. Returns whether a target took it.
     */
    fun offer(id: Long, event: T): Boolean =
        links.firstOrNull { it.options.predicate(event) && it.target.offer(id, it).positive }
            ?.also { it.record() } != null

}
