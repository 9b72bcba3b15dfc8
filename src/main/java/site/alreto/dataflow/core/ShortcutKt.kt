/*
 * Shorthands for building and wiring blocks: post pushes an event through a target's default
 * source, the link variants turn counts or predicates into LinkOptions, minus chains sources, and
 * the factories fill in default names and options.
 */
@file:JvmName("ShortcutKt")

package site.alreto.dataflow.core

import site.alreto.dataflow.blocks.ActionBlock
import site.alreto.dataflow.blocks.BroadcastBlock
import site.alreto.dataflow.blocks.BufferBlock
import site.alreto.dataflow.blocks.TransformBlock

fun <T> ITarget<T>.post(event: T): Feedback {
    // Order matters: the default source first yields an id and its link, then the target is
    // offered that id and may consume the event through the link.
    val (id, link) = defaultSource.offer(event)
    return this.offer(id, link)
}

fun <T> ISource<T>.linkTo(target: ITarget<T>): Link<T> {
    return this.linkTo(target)
}

fun <T> ISource<T>.linkTo(target: ((T) -> Unit)): Link<T> {
    return this.linkTo(ActionBlock(action = target))
}

fun <T> link(source: ISource<T>, target: ITarget<T>): Link<T> {
    return source.linkTo(target)
}

fun <T> link(source: ISource<T>, target: ITarget<T>, count: Int): Link<T> {
    return source.linkTo(target, linkOptions(count))
}

fun <T> link(source: ISource<T>, target: ITarget<T>, predicate: (T) -> Boolean): Link<T> {
    return source.linkTo(target, linkOptions(predicate))
}

fun <T> link(source: ISource<T>, target: ITarget<T>, options: LinkOptions<T>): Link<T> {
    return source.linkTo(target, options)
}

operator fun <T> ISource<T>.minus(target: ITarget<T>): Link<T> {
    return this.linkTo(target)
}

/**
 * Wraps the function in a TransformBlock, links this source to it and returns it, so a - f - g
 * chains transforms.
 */
operator fun <TIn, TOut> ISource<TIn>.minus(target: (TIn) -> TOut): TransformBlock<TIn, TOut> {
    val bridge = TransformBlock(map = target)
    this.linkTo(bridge)
    return bridge
}

fun <T> action(name: String = "action", options: ExecutableOptions = executableOptions(), action: ((T) -> Unit)): ActionBlock<T> {
    return ActionBlock(name, options, action)
}

fun <T> broadcast(name: String = "broadcast"): BroadcastBlock<T> {
    return BroadcastBlock(name)
}

fun <T> buffer(name: String = "buffer"): BufferBlock<T> {
    return BufferBlock(name)
}

fun <TIn, TOut> transform(name: String = "transform", options: ExecutableOptions = executableOptions(), map: ((TIn) -> TOut)): TransformBlock<TIn, TOut> {
    return TransformBlock(name, options, map)
}
