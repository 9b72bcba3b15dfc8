package site.alreto.dataflow

import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.test.assertTrue

import site.alreto.dataflow.core.ExecutableOptions
import site.alreto.dataflow.core.action
import site.alreto.dataflow.core.executableOptions

/**
 * Options that run each action on the posting thread, so that a test can read the result at once.
 */
val direct = executableOptions(Executor { it.run() })

/**
 * Test helper: an action block that keeps the events it gets and counts down a latch for each.
 */
class Collector<T>(count: Int, options: ExecutableOptions = executableOptions()) {

    val events: MutableList<T> = Collections.synchronizedList(mutableListOf())

    private val latch = CountDownLatch(count)

    val block = action<T>(options = options) { events.add(it); latch.countDown() }

    /**
     * Waits until count events came, and returns them in the order they came.
     */
    fun await(): List<T> {
        assertTrue(latch.await(5, TimeUnit.SECONDS), "got only $events")
        return events.toList()
    }
}
