/*
 * Per-link event filter, and the count at which the link disposes itself.
 */
package site.alreto.dataflow.core

data class LinkOptions<T>(
        val predicate: ((T) -> Boolean),
        val eventLimit: Int)
