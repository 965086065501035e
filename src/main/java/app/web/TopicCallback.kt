/*
 * Acts as a function whose effect depends on opcode: 0 and 1 cast the argument to a map and return
 * whether its values joined with ", " equal topic, so {"a":"x"} matches topic "x". Opcodes 2 and 3
 * print a log line and return Unit, and any other opcode sets the semantics description to topic
 * with the Image role.
 */
package app.web

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

class TopicCallback(val topic: String, val opcode: Int) : (Any?) -> Any? {
  override fun invoke(value: Any?): Any? {
    return when (opcode) {
      0 -> {
        val resultData = value as Map<*, *>
        resultData.values.joinToString() == topic
      }

      1 -> {
        val resultData = value as Map<*, *>
        resultData.values.joinToString() == topic
      }

      2 -> {
        println("UnSubscribed to topic $topic")
        Unit
      }

      3 -> {
        println("Subscribed to topic $topic")
        Unit
      }

      else -> {
        val receiver = value as SemanticsPropertyReceiver
        receiver.contentDescription = topic
        receiver.role = Role.Image
        Unit
      }
    }
  }
}
