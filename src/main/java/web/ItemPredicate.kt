/*
 * An entry passes only when the function returns exactly true; for kind 0 the function sees a map
 * from each key to itself.
 */
package web

import java.util.function.Predicate

/** Tests a hidden-items entry with the function: on its keys for kind 0, on its values otherwise. */
class ItemPredicate(val function: (Any?) -> Any?, val kind: Int) : Predicate<Map<String, String>> {
    override fun test(item: Map<String, String>): Boolean =
        function(if (kind == 0) item.keys.associateWith { it } else item) == true
}
