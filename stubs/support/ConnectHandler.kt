/*
 * Its lists live in one object for the whole JVM, so entries from earlier tests remain.
 */
package support

import android.content.Context

/**
 * Stand-in for the Connect chat service's SDK, which can't be had here: it keeps what the app hands
 * it (settings, push messages, chat messages) and whether a conversation was opened, and sends nothing.
 */
object ConnectHandler {
    val settings = HashMap<String, String?>()
    val pushMessages = ArrayList<Map<String, Any>>()
    val sentMessages = ArrayList<String?>()
    var conversationShown = false

    fun configure(context: Context, values: Map<String, String?>) {
        settings.putAll(values)
    }

    fun handle(data: Map<String, Any>, context: Context) {
        pushMessages.add(data)
    }

    fun showConversation(context: Context) {
        conversationShown = true
    }

    fun sendMessage(context: Context, message: String?) {
        sentMessages.add(message)
    }
}
