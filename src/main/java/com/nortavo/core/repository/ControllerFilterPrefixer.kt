/*
 * Prepends the pair's first string to one name, with a dot unless the name is parenthesized.
 */
package com.nortavo.core.repository

internal class ControllerFilterPrefixer(private val pair: Pair<String, List<String>>) : (String) -> CharSequence {
    override fun invoke(f: String): CharSequence {
        val isWrap = f.startsWith("(") && f.endsWith(")")
        // With first "a": "b" gives "a.b" and "(b)" gives "a(b)".
        val sep = if (isWrap) "" else "."
        return "${pair.first}$sep$f"
    }
}
