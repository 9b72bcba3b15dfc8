/*
 * Builds LinkOptions: a missing predicate accepts every event, and a missing limit is
 * Int.MAX_VALUE, so disposal waits for that many recorded events.
 */
@file:JvmName("LinkOptionsKt")

package site.alreto.dataflow.core

fun <T> linkOptions(): LinkOptions<T> {
    return LinkOptions<T>({ true }, Int.MAX_VALUE)
}

fun <T> linkOptions(predicate: ((T) -> Boolean)): LinkOptions<T> {
    return LinkOptions<T>(predicate, Int.MAX_VALUE)
}

fun <T> linkOptions(eventLimit: Int): LinkOptions<T> {
    return LinkOptions<T>({ true }, eventLimit)
}

fun <T> linkOptions(predicate: ((T) -> Boolean), eventLimit: Int): LinkOptions<T> {
    return LinkOptions<T>(predicate, eventLimit)
}
