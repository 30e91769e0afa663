/*
 * String extension helpers for validation (Latin letters, digits, strict dates, +998 phone
 * numbers), text extraction and formatting, and hex-encoded hashing. Each function stands alone
 * and reads only its receiver and arguments; none shares state.
 */
package uz.untec.toolkit.extensions

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.ceil

fun String.isAllLettersLatin(): Boolean {
    return this.matches(Regex("[a-zA-Z-]+"))
}

fun String.isAllDigits(): Boolean {
    return this.matches(Regex("[0-9]+"))
}

fun String.isAllLetters(): Boolean {
    return this.all { Character.isLetter(it) }
}

fun String.isDate(pattern: String): Boolean {
    val formatter = SimpleDateFormat(pattern, Locale.getDefault())
    // Strict parsing makes out-of-range fields such as month 13 fail instead of rolling over into
    // the next year.
    formatter.isLenient = false
    return try {
        formatter.parse(this.trim())
        true
    } catch (e: ParseException) {
        false
    }
}

fun String.noPlus(): String = replace("+", "")

fun String.getInnerPosition(targetText: String): Pair<Int, Int> {
    // Throws IllegalArgumentException when the target is absent; the end index is exclusive, so
    // "abcd" with "bc" gives (1, 3).
    require(this.contains(targetText))
    val startIndex = this.indexOf(targetText)
    return Pair(startIndex, startIndex + targetText.length)
}

fun String.find(pattern: String): String? {
    val matcher = Pattern.compile(pattern, 0).matcher(this)
    // The find result is not checked; when nothing matches, group() throws IllegalStateException,
    // which is turned into null below.
    matcher.find()
    return try {
        matcher.group()
    } catch (e: IllegalStateException) {
        null
    }
}

// The number is expected without the country code; "+998" is prepended before matching.
fun String.isPhoneNumberValid() = Regex("\\+998\\s?9\\d\\s?\\d{3}\\s?\\d{2}\\s?\\d{2}")
    .matches("+998" + this.replace(Regex("\\s+"), ""))

inline fun String?.doIfNotBlank(action: (text: String) -> Unit) {
    if (!isNullOrBlank()) {
        action(this)
    }
}

// Splits the string into chunks of [countEvery] characters joined by [symbol].
fun String.grouping(countEvery: Int = 4, symbol: Char = ' '): String {
    var result = ""
    // The loop runs once per chunk, and the separator is skipped after the last one: "123456789"
    // gives "1234 5678 9", and an empty string gives "".
    for (i in 1..ceil(this.length.toDouble() / countEvery).toInt()) {
        val start = (i - 1) * countEvery
        val end = minOf(i * countEvery, this.length)
        val group = substring(start, end)
        result += group

        if (ceil(this.length.toDouble() / countEvery).toInt() != i) result += symbol
    }
    return result
}

fun String.setTextWithSpan(spanText: String, style: StyleSpan?): SpannableStringBuilder {
    val text = SpannableStringBuilder(this)
    // Only the first occurrence is styled, so spanText must occur in the string.
    val begin = this.indexOf(spanText)
    text.setSpan(
        style, begin,
        begin + spanText.length,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE
    )
    return text
}

fun String.capitalizeFirstChar(): String {
    val stringBuilder: StringBuilder = StringBuilder(this)
    // The receiver must be non-empty, since index 0 is read directly.
    stringBuilder.setCharAt(0, this[0].uppercaseChar())
    return stringBuilder.toString()
}

@Throws(NoSuchAlgorithmException::class)
fun String.sha512(): String {
    val bytes = MessageDigest
        .getInstance("SHA-512")
        .digest(this.toByteArray())
    // Each byte becomes two lowercase hex digits, so the 64-byte digest yields 128 characters; the
    // text is encoded as UTF-8.
    return bytes.fold("", { str, it -> str + "%02x".format(it) })
}

@Throws(NoSuchAlgorithmException::class)
fun String.sha256(): String {
    val bytes = MessageDigest
        .getInstance("SHA-256")
        .digest(this.toByteArray())
    return bytes.fold("", { str, it -> str + "%02x".format(it) })
}

@Throws(IOException::class, NoSuchAlgorithmException::class)
fun String.md5(): String {
    val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray())
    return bytes.joinToString("") { "%02x".format(it) }
}

fun String.digitsOnly(): String {
    // Removes every non-digit character, so "+998 90-123" becomes "99890123".
    return replace("[^\\d]".toRegex(), "")
}
