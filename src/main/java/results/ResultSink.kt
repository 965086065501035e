/*
 * Declares a receiver of result events, each paired with a Unit value.
 */
package results

interface ResultSink {
    fun addResult(event: ResultEvent, value: Unit)
}
