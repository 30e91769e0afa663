package uz.untec.toolkit.extensions

import android.content.Context
import android.content.res.Resources
import androidx.core.content.ContextCompat
import java.util.Calendar
import org.threeten.bp.LocalDate
import kotlin.math.roundToInt

/** This many dp, in pixels of the screen. */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** This many dp, in pixels of the screen. */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).roundToInt()

/** [dp] in pixels of the screen. */
fun getPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

fun Context.getColorCompat(color: Int): Int = ContextCompat.getColor(this, color)

/** The date as days since 1 January 1970, so dates of different months and years compare and subtract as days. */
fun Calendar.epochDay(): Int =
    LocalDate.of(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH)).toEpochDay().toInt()

object CommonExt {
    /** [dp] in whole pixels of the screen. */
    fun getPx(dp: Int): Int = dp.px
}
