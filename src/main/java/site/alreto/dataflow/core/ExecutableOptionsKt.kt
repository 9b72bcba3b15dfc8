/*
 * Builds ExecutableOptions: an omitted degree becomes Int.MAX_VALUE, and an omitted dispatcher
 * becomes null.
 */
@file:JvmName("ExecutableOptionsKt")

package site.alreto.dataflow.core

import java.util.concurrent.Executor

fun executableOptions() = ExecutableOptions(Int.MAX_VALUE, null)

fun executableOptions(parallelismDegree: Int) = ExecutableOptions(parallelismDegree, null)

fun executableOptions(dispatcher: Executor) = ExecutableOptions(Int.MAX_VALUE, dispatcher)
