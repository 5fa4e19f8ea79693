/*
 * Prefixes each listed name with the pair's first string and joins them with commas.
 */
package com.nortavo.core.repository

private object ControllerFilterJoiner : (Pair<String, List<String>>) -> CharSequence {
    override fun invoke(p: Pair<String, List<String>>): CharSequence = p.second.joinToString(",", transform = ControllerFilterPrefixer(p))
}
