/*
 * Source side: targets consume events by id, and links are created and removed here.
 */
package site.alreto.dataflow.core

interface ISource<T> : IBlock {

    fun consume(id: Long, link: Link<T>): Pair<Boolean, T?>

    fun linkTo(target: ITarget<T>, options: LinkOptions<T> = linkOptions()): Link<T>

    fun unlink(link: Link<T>)
}
