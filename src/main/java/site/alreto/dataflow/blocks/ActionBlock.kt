package site.alreto.dataflow.blocks

import site.alreto.dataflow.core.DefaultSource
import site.alreto.dataflow.core.ExecutableOptions
import site.alreto.dataflow.core.Feedback
import site.alreto.dataflow.core.ITarget
import site.alreto.dataflow.core.Link
import site.alreto.dataflow.core.executableOptions
import site.alreto.dataflow.core.internal.TargetCore

/**
 * Target that runs its action on each event it consumes, within the limits of its options.
 */
class ActionBlock<T>(
    override val name: String = "action",
    options: ExecutableOptions = executableOptions(),
    action: (T) -> Unit
) : ITarget<T> {

    override val defaultSource = DefaultSource(this)

    private val core = TargetCore(options, action)

    override fun offer(id: Long, link: Link<T>): Feedback = core.offer(id, link)
}
