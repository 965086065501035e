/*
 * Copies a LongSparseArray into a Holder entry by entry.
 */
package app.support

import android.util.LongSparseArray
import state.Holder

object LongSparseUtil {
    /** Puts each of the array's entries into the holder, in key order. */
    fun fill(holder: Holder, values: LongSparseArray<*>) {
        // The index walks the array's sorted storage, which is why entries arrive in ascending key
        // order. An empty array puts nothing.
        for (i in 0 until values.size()) {
            holder.put(values.keyAt(i), values.valueAt(i))
        }
    }
}
