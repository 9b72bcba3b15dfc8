/*
 * Runs a block when a Boolean is true or false, then returns the Boolean so calls can chain.
 */
package site.alreto.dataflow.core.internal

internal inline fun Boolean.then(block: () -> Unit): Boolean {
    if (this) block()
    return this
}

internal inline fun Boolean.otherwise(block: () -> Unit): Boolean {
    if (!this) block()
    return this
}
