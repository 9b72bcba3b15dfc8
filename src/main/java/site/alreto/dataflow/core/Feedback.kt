/*
 * Offer outcomes; Accepted and Postponed count as positive, the others don't.
 */
package site.alreto.dataflow.core

enum class Feedback(val positive: Boolean) {

    Accepted(true),

    Declined(false),

    Postponed(true),

    NotAvailable(false);
}
