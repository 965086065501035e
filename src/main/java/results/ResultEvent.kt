/*
 * Declares a result event that holds no state of its own.
 */
package results

class ResultEvent
