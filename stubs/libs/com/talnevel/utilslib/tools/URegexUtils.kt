// Stand-in for the in-house talnevel utilslib (com.talnevel.utilslib), not published: regex checks.
package com.talnevel.utilslib.tools

import java.util.regex.Pattern

object URegexUtils {

    /** True when the whole input matches regex; a null or empty input never matches. */
    @JvmStatic
    fun isMatch(regex: String, input: CharSequence?): Boolean {
        return input != null && input.isNotEmpty() && Pattern.matches(regex, input)
    }
}
