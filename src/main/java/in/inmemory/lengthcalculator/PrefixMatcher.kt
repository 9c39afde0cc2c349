/*
 * Predicate matching lines whose first comma-separated field equals the prefix exactly.
 */
package `in`.inmemory.lengthcalculator

class PrefixMatcher(private val prefix: String) : (String) -> Boolean {
    override fun invoke(s: String): Boolean {
        return s.startsWith("$prefix,")
    }
}
