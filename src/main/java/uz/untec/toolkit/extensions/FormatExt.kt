/*
 * Turns numbers, epoch-millisecond timestamps and date strings into display text, and parses date
 * strings into Date objects. The Float, Double and Long decimal formatters share one default
 * pattern and swap the locale's grouping separator for a space. The date helpers read their input
 * as GMT and print it in the default time zone.
 */
package uz.untec.toolkit.extensions

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Float.formatDecimals(format: String = DEFAULT_DECIMAL_FORMAT): String {
    val symbols = DecimalFormatSymbols(Locale.getDefault())
    // With the default pattern, 1234567.891 prints as 1 234 567 plus the locale's decimal
    // separator and 89, because at most two fraction digits are kept.
    symbols.groupingSeparator = ' '
    return DecimalFormat(format, symbols).format(this)
}

fun Double.formatDecimalsWithoutSeparator(): String {
    val format = DecimalFormat().apply {
        maximumFractionDigits = 1
    }
    return format.format(this)
}

fun Double.formatDecimals(format: String = DEFAULT_DECIMAL_FORMAT): String {
    val symbols = DecimalFormatSymbols(Locale.getDefault())
    symbols.groupingSeparator = ' '
    return DecimalFormat(format, symbols).format(this)
}

fun Long.formatDecimals(format: String = DEFAULT_DECIMAL_FORMAT): String {
    val symbols = DecimalFormatSymbols(Locale.getDefault())
    symbols.groupingSeparator = ' '
    return DecimalFormat(format, symbols).format(this)
}

fun Long.monthFormatter(locale: Locale): String {
    return SimpleDateFormat("LLLL", locale).format(this)
}

fun Long.formatDate(format: String = DEFAULT_DATE_FORMAT): String {
    return SimpleDateFormat(format).format(this)
}

fun String.formatDate(
    fromFormat: String = "yyyy-MM-dd'T'HH:mm:ss'Z'",
    toFormat: String = DEFAULT_DATE_FORMAT,
): String {
    val dateFormat = SimpleDateFormat(fromFormat, Locale.getDefault()).apply {
        // The 'Z' in the default pattern is only a literal, so GMT must be set here for the input
        // to be read as UTC.
        timeZone = TimeZone.getTimeZone("GMT")
    }
    // parse throws ParseException when the start of the string does not match fromFormat.
    val date = dateFormat.parse(this)
    return SimpleDateFormat(toFormat, Locale.getDefault()).format(date)
}

fun String.formatToDate(
    fromFormat: String = "yyyy-MM-dd'T'HH:mm:ss'Z'",
): Date? {
    val dateFormat = SimpleDateFormat(fromFormat, Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
    return dateFormat.parse(this)
}

fun String.formatExpirationDate(): String {
    val date = this
    // Only a four-character string such as "1225" becomes "12/25"; any other length is returned
    // unchanged.
    if (date.length != 4) return date
    return StringBuilder(date).apply {
        insert(2, '/')
    }.toString()
}

fun BigDecimal.formatDecimals(scaleDigit: Int = 2, roundingMode: Int = BigDecimal.ROUND_DOWN): String {
    val df = DecimalFormat().apply {
        maximumFractionDigits = scaleDigit
        minimumFractionDigits = 0
        isGroupingUsed = false
    }
    // Truncating first means DecimalFormat never rounds up, so 1.239 with scale 2 gives "1.23",
    // and minimumFractionDigits 0 turns 1.50 into "1.5".
    val decimal = setScale(scaleDigit, roundingMode)

    return df.format(decimal)
}

fun getFirst2CharsFromFirst2Words(text: String?): String {
    text ?: return ""

    // Splitting on single spaces means "ab  cd" has an empty second word, so only "a" is returned.
    val name = text.trim().replace("(", "").replace(")", "")

    if (name.isNotEmpty()) {
        val words = name.split(" ")
        return (if (words.size > 1) {
            if (words[1] != "") {
                "" + words[0][0] + words[1][0]
            } else {
                words[0].first()
            }
        } else {
            words[0].first()
        })
        .toString()
    }
    return ""
}

const val DEFAULT_DECIMAL_FORMAT = "#,###.##"
const val DEFAULT_DATE_FORMAT = "dd.MM.yyyy"
