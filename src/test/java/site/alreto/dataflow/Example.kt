package site.alreto.dataflow

import java.util.concurrent.CountDownLatch

import site.alreto.dataflow.core.action
import site.alreto.dataflow.core.broadcast
import site.alreto.dataflow.core.buffer
import site.alreto.dataflow.core.minus
import site.alreto.dataflow.core.post

/**
 * The README's example: one source feeds an action through one map and a buffer through another.
 */
fun main() {
    val numbers = broadcast<Int>()
    val squares = buffer<Int>()
    val printed = CountDownLatch(3)
    numbers - { n: Int -> n * 10 } - action<Int> { println("action got $it"); printed.countDown() }
    numbers - { n: Int -> n * n } - squares
    for (n in 1..3) numbers.post(n)
    repeat(3) { println("receive() got ${squares.receive()}") }
    printed.await()
}
