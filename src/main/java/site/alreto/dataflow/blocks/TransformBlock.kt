package site.alreto.dataflow.blocks

import site.alreto.dataflow.core.DefaultSource
import site.alreto.dataflow.core.ExecutableOptions
import site.alreto.dataflow.core.Feedback
import site.alreto.dataflow.core.ISource
import site.alreto.dataflow.core.ITarget
import site.alreto.dataflow.core.Link
import site.alreto.dataflow.core.LinkOptions
import site.alreto.dataflow.core.executableOptions
import site.alreto.dataflow.core.internal.LinkManager
import site.alreto.dataflow.core.internal.SourceCore
import site.alreto.dataflow.core.internal.TargetCore

/**
 * Target that maps each event it consumes, within the limits of its options, and source that
 * offers each result to its links; a result stays kept until a target consumes it.
 */
class TransformBlock<TIn, TOut>(
    override val name: String = "transform",
    options: ExecutableOptions = executableOptions(),
    map: (TIn) -> TOut
) : ITarget<TIn>, ISource<TOut> {

    override val defaultSource = DefaultSource<TIn>(this)

    private val results = SourceCore<TOut>()

    private val links = LinkManager<TOut>(this)

    private val core = TargetCore<TIn>(options) { event ->
        val result = map(event)
        links.offer(results.offer(result), result)
    }

    override fun offer(id: Long, link: Link<TIn>): Feedback = core.offer(id, link)

    override fun consume(id: Long, link: Link<TOut>): Pair<Boolean, TOut?> = results.consume(id)

    override fun linkTo(target: ITarget<TOut>, options: LinkOptions<TOut>): Link<TOut> = links.build(target, options)

    override fun unlink(link: Link<TOut>) = links.cancel(link)
}
