/*
 * Money text formatted for display.
 */
package com.xs.template.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object AmountUtil {

    /**
     * "1234567.8" → "1,234,567.80": thousands separated by commas, two decimals (half up).
     * Null, blank or non-numeric text gives "0.00".
     */
    fun formatAmountWithComma(amount: String?): String {
        // The text is trimmed first, so " 12.5 " parses; anything toBigDecimalOrNull rejects
        // becomes zero.
        val value = amount?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        // Locale.US fixes ',' and '.' whatever the device locale. Rounding with HALF_UP before
        // formatting makes 2.345 become 2.35.
        return DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US))
            .format(value.setScale(2, RoundingMode.HALF_UP))
    }
}
