/*
 * Base of sources and targets, requiring only a name.
 */
package site.alreto.dataflow.core

interface IBlock {

    val name: String
}
