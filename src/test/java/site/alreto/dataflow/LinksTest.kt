/*
 * Checks how links route events from buffers and broadcasts: predicates, disposal, event limits,
 * and the guards on a target's default source. Collectors use direct options, so what reached a
 * target can be read as soon as post returns.
 */
package site.alreto.dataflow

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import org.junit.jupiter.api.Timeout

import site.alreto.dataflow.core.Feedback
import site.alreto.dataflow.core.ISource
import site.alreto.dataflow.core.ITarget
import site.alreto.dataflow.core.Link
import site.alreto.dataflow.core.action
import site.alreto.dataflow.core.broadcast
import site.alreto.dataflow.core.buffer
import site.alreto.dataflow.core.link
import site.alreto.dataflow.core.linkOptions
import site.alreto.dataflow.core.minus
import site.alreto.dataflow.core.post
import site.alreto.dataflow.core.transform

@Timeout(10)
class LinksTest {

    @Test
    fun `a link's predicate lets only matching events reach its target, and another link gets the rest`() {
        val source = buffer<Int>()
        val even = Collector<Int>(0, direct)
        val rest = Collector<Int>(0, direct)
        // Linked before the catch-all link; the asserts show that 2 and 4 reach only this target,
        // so an event one link takes is not offered to the other.
        link(source, even.block) { it % 2 == 0 }
        link(source, rest.block)
        (1..4).forEach { source.post(it) }
        assertEquals(listOf(2, 4), even.events)
        assertEquals(listOf(1, 3), rest.events)
    }

    @Test
    fun `after Link dispose no more events reach its target, and a buffer keeps them`() {
        val source = buffer<Int>()
        val target = Collector<Int>(0, direct)
        val link = source - target.block
        source.post(1)
        link.dispose()
        // With no link left, 2 stays kept in the buffer, so the receive below returns it without
        // blocking.
        source.post(2)
        assertEquals(listOf(1), target.events)
        assertEquals(2, source.receive())
    }

    @Test
    fun `a link with an event limit hands its target that many events, then is disposed`() {
        // Runs the same check on any block that is both source and target, here a broadcast and a
        // buffer.
        fun <S> check(source: S) where S : ISource<Int>, S : ITarget<Int> {
            val target = Collector<Int>(0, direct)
            val link = link(source, target.block, 3)
            (1..6).forEach { source.post(it) }
            assertEquals(listOf(1, 2, 3), target.events)
            assertEquals(3, link.getEventCount())
        }
        check(broadcast<Int>())
        check(buffer<Int>())
    }

    @Test
    fun `a default source cannot link, and an id that the source does not hold answers NotAvailable`() {
        val targets: List<ITarget<Int>> = listOf(action {}, transform<Int, Int> { it }, buffer(), broadcast())
        for (target in targets) {
            // Built by hand from the default source, since that source cannot create a link
            // itself.
            val link = Link(target.defaultSource, target, linkOptions())
            assertFailsWith<Exception> { target.defaultSource.linkTo(target) }
            assertFailsWith<Exception> { target.defaultSource.unlink(link) }
            // 99 is an id under which no event was offered, so there is nothing to consume.
            assertEquals(Feedback.NotAvailable, target.offer(99, link))
        }
    }
}
