/*
 * Target side: takes offers by id and link, answering with Feedback.
 */
package site.alreto.dataflow.core

interface ITarget<T> : IBlock {

    val defaultSource: DefaultSource<T>

    fun offer(id: Long, link: Link<T>): Feedback
}
