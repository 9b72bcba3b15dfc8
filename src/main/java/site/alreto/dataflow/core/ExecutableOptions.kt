/*
 * Pairs a parallelism degree with an optional Executor; null means none.
 */
package site.alreto.dataflow.core

import java.util.concurrent.Executor

data class ExecutableOptions(
        val parallelismDegree: Int,
        val dispatcher: Executor?)
