/*
 * Hands out a value through receive, which may throw InterruptedException.
 */
package site.alreto.dataflow.core

interface IReceivable<T> {

    @Throws(InterruptedException::class)
    fun receive(): T
}
