/*
 * Drives each kind of block through post, the minus operator, linkTo and receive, and checks what
 * reaches Collector actions and the feedback each post returns. Checks that read events right
 * after posting use direct options, which run the action on the posting thread. The others wait on
 * a latch and sort, since actions may finish in any order. postAtOnce measures how many actions
 * run at once to test the parallelism limit.
 */
package site.alreto.dataflow

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Timeout

import site.alreto.dataflow.core.Feedback
import site.alreto.dataflow.core.action
import site.alreto.dataflow.core.broadcast
import site.alreto.dataflow.core.buffer
import site.alreto.dataflow.core.executableOptions
import site.alreto.dataflow.core.linkTo
import site.alreto.dataflow.core.minus
import site.alreto.dataflow.core.post
import site.alreto.dataflow.core.transform

/**
 * Fails any test here that runs past ten seconds, so a wait that never ends fails instead of
 * hanging.
 */
@Timeout(10)
class BlocksTest {

    @Test
    fun `post to an action runs the action on each event, answering Accepted`() {
        val target = Collector<Int>(3)
        assertEquals(List(3) { Feedback.Accepted }, (1..3).map { target.block.post(it) })
        assertEquals(listOf(1, 2, 3), target.await().sorted())
    }

    @Test
    fun `a transform maps events and hands them on, and source - f - g - target chains`() {
        val named = Collector<String>(1)
        val mapped = transform<Int, String> { "<$it>" }
        mapped - named.block
        mapped.post(7)
        assertEquals(listOf("<7>"), named.await())

        val chained = Collector<Int>(2)
        val source = buffer<Int>()
        // Each lambda becomes a step between the buffer and the collector, applied left to right:
        // 1 becomes (1 + 1) * 10 = 20, and 2 becomes 30.
        source - { x: Int -> x + 1 } - { x: Int -> x * 10 } - chained.block
        source.post(1)
        source.post(2)
        assertEquals(listOf(20, 30), chained.await().sorted())
    }

    @Test
    fun `a broadcast gives each event to every linked target`() {
        val source = broadcast<Int>()
        val first = Collector<Int>(2)
        val second = Collector<Int>(2)
        source - first.block
        source - second.block
        source.post(1)
        source.post(2)
        assertEquals(listOf(1, 2), first.await().sorted())
        assertEquals(listOf(1, 2), second.await().sorted())
    }

    @Test
    fun `a buffer's receive waits for what is posted and returns it in order, or a linked target gets it`() {
        val kept = buffer<Int>()
        // The posts start only after a 100 ms sleep, so the first receive most likely blocks until
        // an event is kept.
        thread { Thread.sleep(100); (1..3).forEach { kept.post(it) } }
        assertEquals(listOf(1, 2, 3), List(3) { kept.receive() })

        val linked = buffer<Int>()
        // A count of zero means no await is used; with direct options each event is already in
        // events when post returns.
        val target = Collector<Int>(0, direct)
        linked - target.block
        linked.post(1)
        linked.post(2)
        assertEquals(listOf(1, 2), target.events)
    }

    @Test
    fun `linkTo with a lambda runs it on each event`() {
        val source = broadcast<Int>()
        val got = Collector<Int>(2)
        source.linkTo { got.block.post(it) }
        source.post(1)
        source.post(2)
        assertEquals(listOf(1, 2), got.await().sorted())
    }

    @Test
    fun `actions run on the executor of executableOptions`() {
        val runs = AtomicInteger()
        val threads = mutableListOf<Thread>()
        // The executor counts each task it gets and runs it inline, so two posts give two runs on
        // the test thread.
        val target = action<Int>(options = executableOptions(Executor { runs.incrementAndGet(); it.run() })) {
            threads.add(Thread.currentThread())
        }
        target.post(1)
        target.post(2)
        assertEquals(2, runs.get())
        assertEquals(List(2) { Thread.currentThread() }, threads)
    }

    /**
     * Posts 1 to count at once to an action limited to limit actions at once, each sleeping for
     * sleep ms; checks that never more than limit ran at once, and returns the feedback of each post
     * and the events in the order their actions ran.
     */
    private fun postAtOnce(limit: Int, count: Int, sleep: Long): Pair<List<Feedback>, List<Int>> {
        val running = AtomicInteger()
        val most = AtomicInteger()
        // Collects on the action's own thread, so the list is in the order the actions reached
        // their end.
        val done = Collector<Int>(count, direct)
        val target = action<Int>(options = executableOptions(limit)) {
            // Keeps the highest number of actions seen running at the same moment.
            most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
            if (sleep > 0) Thread.sleep(sleep)
            running.decrementAndGet()
            done.block.post(it)
        }
        val feedback = (1..count).map { target.post(it) }
        val ran = done.await()
        assertTrue(most.get() <= limit, "${most.get()} ran at once")
        return feedback to ran
    }

    @Test
    fun `with a parallelism of one, events posted at once all run, one at a time, in the order posted`() {
        val (feedback, ran) = postAtOnce(1, 5, 50)
        // The 50 ms sleep keeps event 1 running while the other four are posted, so only the first
        // finds the single slot free and the rest are Postponed, then run in the order posted.
        assertEquals(listOf(Feedback.Accepted) + List(4) { Feedback.Postponed }, feedback)
        assertEquals(listOf(1, 2, 3, 4, 5), ran)
    }

    @Test
    fun `with a parallelism of one, an action that throws frees its slot for the events after it`() {
        val done = Collector<Int>(2, direct)
        val target = action<Int>(options = executableOptions(1)) {
            if (it == 1) throw IllegalStateException("fails on 1")
            done.block.post(it)
        }
        (1..3).forEach { target.post(it) }
        assertEquals(listOf(2, 3), done.await())
    }

    @Test
    fun `with a parallelism of eight, a hundred quick posts all run, none throws and never more than eight at once`() {
        assertEquals((1..100).toList(), postAtOnce(8, 100, 0).second.sorted())
    }
}
