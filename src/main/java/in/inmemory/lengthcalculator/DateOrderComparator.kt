/*
 * Sorts saved-entry rows newest first by parsing each row's last field with saveData's timestamp
 * pattern; the swapped parameter names (b, a) make the order descending.
 */
package `in`.inmemory.lengthcalculator

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateOrderComparator : Comparator<List<String>> {
    val df = SimpleDateFormat("dd-MMM-yyyy hh:mm:ss.SSS a", Locale.getDefault())
    override fun compare(b: List<String>, a: List<String>): Int {
        val dateA = df.parse(a.last())
        val dateB = df.parse(b.last())
        return when {
            dateA == dateB -> 0
            dateA == null -> -1
            dateB == null -> 1
            else -> dateA.compareTo(dateB)
        }
    }
}
