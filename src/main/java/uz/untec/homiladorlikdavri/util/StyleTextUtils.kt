/*
 * Builds styled text for a TextView and always replaces the view's text with the result. The
 * search helpers uppercase both the text and the target with the default locale, then scan left to
 * right for non-overlapping matches. Each match gets a span over the same range of a
 * SpannableString made from the original text. The font helpers instead join a key and a value
 * with one space and style each part separately. colorSubSeq and colorSubSeqForeground read the
 * shared colorSelection at call time, so a different color must be assigned before calling them.
 */
package uz.untec.homiladorlikdavri.util

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import uz.untec.homiladorlikdavri.R
import java.util.Locale

/**
 * All helpers live in the companion object, so they are called as StyleTextUtils.name(...) without
 * creating an instance.
 */
class StyleTextUtils {
    companion object {

        /**
         * Gives each case-insensitive match a background of colorSelection. For example, text
         * "Baby and baby" with word "baby" becomes "BABY AND BABY", which gets spans at [0,4) and
         * [9,13).
         */
        fun colorSubSeq(
            text: String,
            whichWordColor: String,
            textView: TextView
        ) {
            val textUpper = text.uppercase(Locale.getDefault())
            val textColorSubSeqColor = whichWordColor.uppercase(Locale.getDefault())
            val ssb = SpannableString(text)
            var startOfColor = 0
            // The isNotEmpty test ends the loop for an empty target. indexOf("") returns the start
            // index itself, so startOfColor would never move and the loop would not stop.
            while (textUpper.indexOf(textColorSubSeqColor, startOfColor) >= 0
                && textColorSubSeqColor.isNotEmpty()
            ) {
                ssb.setSpan(
                    BackgroundColorSpan(colorSelection),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Jumping past the end of the match keeps spans from overlapping. With text "AAA"
                // and target "AA", only [0,2) is marked, because the next search begins at index
                // 2.
                startOfColor =
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length
            }
            textView.text = ssb
        }

        /**
         * Same scan as colorSubSeq, but it sets the text color, using the color the caller passes
         * instead of colorSelection.
         */
        fun colorSubSeqCustom(
            text: String,
            whichWordColor: String,
            textView: TextView,
            color: Int
        ) {
            val textUpper = text.uppercase(Locale.getDefault())
            val textColorSubSeqColor = whichWordColor.uppercase(Locale.getDefault())
            val ssb = SpannableString(text)
            var startOfColor = 0
            while (textUpper.indexOf(textColorSubSeqColor, startOfColor) >= 0
                && textColorSubSeqColor.isNotEmpty()
            ) {
                ssb.setSpan(
                    ForegroundColorSpan(color),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                startOfColor =
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length
            }
            textView.text = ssb
        }

        /**
         * Same scan, coloring the matched characters themselves with colorSelection rather than
         * their background.
         */
        fun colorSubSeqForeground(
            text: String,
            whichWordColor: String,
            textView: TextView
        ) {
            val textUpper = text.uppercase(Locale.getDefault())
            val textColorSubSeqColor = whichWordColor.uppercase(Locale.getDefault())
            val ssb = SpannableString(text)
            var startOfColor = 0
            while (textUpper.indexOf(textColorSubSeqColor, startOfColor) >= 0
                && textColorSubSeqColor.isNotEmpty()
            ) {
                ssb.setSpan(
                    ForegroundColorSpan(colorSelection),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                startOfColor =
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length
            }
            textView.text = ssb
        }

        /**
         * Same scan, applying a bold StyleSpan to each match instead of a color.
         */
        fun boldSubSeq(
            text: String,
            whichWordColor: String,
            textView: TextView
        ) {
            val textUpper = text.uppercase(Locale.getDefault())
            val textColorSubSeqColor = whichWordColor.uppercase(Locale.getDefault())
            val ssb = SpannableString(text)
            var startOfColor = 0
            while (textUpper.indexOf(textColorSubSeqColor, startOfColor) >= 0
                && textColorSubSeqColor.isNotEmpty()
            ) {
                ssb.setSpan(
                    StyleSpan(Typeface.BOLD),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                startOfColor =
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length
            }
            textView.text = ssb
        }

        /**
         * Shows "key value", with the key in the first font and the value in the second; the space
         * between them gets neither span. For key "Week" and value "12", the first font covers
         * [0,4) and the second covers [5,7). If either font cannot be loaded, the !! throws a
         * NullPointerException.
         */
        fun typefaceSubSeq(
            key: String,
            value: String,
            textView: TextView,
            firstFontId: Int,
            secondFontId: Int
        ) {
            val text = "$key $value"
            val ssb = SpannableStringBuilder(text)
            val typeface = ResourcesCompat.getFont(textView.context, firstFontId)!!
            ssb.setSpan(CustomTypefaceSpan("", typeface), 0, key.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val typeface2 = ResourcesCompat.getFont(textView.context, secondFontId)!!
            ssb.setSpan(CustomTypefaceSpan("", typeface2), key.length + 1, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = ssb
        }

        /**
         * Same two-font layout as typefaceSubSeq, with AbsoluteSizeSpan added to each part. The
         * single-int constructor reads size1 and size2 as pixels, not dp or sp.
         */
        fun typefaceSubSeqWithSize(
            key: String,
            value: String,
            textView: TextView,
            firstFontId: Int,
            secondFontId: Int,
            size1: Int,
            size2: Int
        ) {
            val text = "$key $value"
            val ssb = SpannableStringBuilder(text)
            val typeface = ResourcesCompat.getFont(textView.context, firstFontId)!!
            ssb.setSpan(CustomTypefaceSpan("", typeface), 0, key.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val typeface2 = ResourcesCompat.getFont(textView.context, secondFontId)!!
            ssb.setSpan(CustomTypefaceSpan("", typeface2), key.length + 1, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            ssb.setSpan(
                AbsoluteSizeSpan(size1),
                0, key.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            ssb.setSpan(
                AbsoluteSizeSpan(size2), key.length + 1, ssb.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            textView.text = ssb
        }

        /**
         * Bolds several words by applying the roboto_bold font. The words are ordered by their
         * first position in the text, so words that do not occur (index -1) come first. All words
         * share one startOfColor, so each word is searched only after the last match of the words
         * before it.
         */
        fun boldSubSeqList(
            text: String,
            whichWordsColor: List<String>,
            textView: TextView
        ) {
            val textUpper = text.uppercase(Locale.getDefault())
            // Example: text "Iron and folate" with words ["folate", "iron"] is ordered as IRON
            // (index 0) then FOLATE (index 9). IRON is marked at [0,4), the search moves to 4, and
            // FOLATE is then marked at [9,15).
            val sortedStrings = whichWordsColor.map { it.uppercase(Locale.getDefault()) }.sortedBy { textUpper.indexOf(it) }
            val ssb = SpannableString(text)
            // If the font cannot be loaded, the method returns at once and the TextView keeps its
            // old text.
            val typeface = ResourcesCompat.getFont(textView.context, R.font.roboto_bold) ?: return
            var startOfColor = 0
            for (textColorSubSeqColor in sortedStrings) {
                while (textUpper.indexOf(textColorSubSeqColor, startOfColor) >= 0 && textColorSubSeqColor.isNotEmpty()) {
                    ssb.setSpan(
                        CustomTypefaceSpan("", typeface),
                        textUpper.indexOf(textColorSubSeqColor, startOfColor),
                        textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    startOfColor = textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length
                }
            }
            textView.text = ssb
        }

        /**
         * Underlines the whole text first, then colors each case-insensitive match with colorCode.
         * Matched words therefore end up both underlined and colored.
         */
        fun colorSubSeqUnderLine(
            text: String,
            whichWordColor: String,
            colorCode: Int,
            textView: TextView
        ) {
            val textUpper = text.uppercase(Locale.getDefault())
            val textColorSubSeqColor = whichWordColor.uppercase(Locale.getDefault())
            val ssb = SpannableString(text)
            // Flag 0 is passed here rather than one of the Spannable constants.
            ssb.setSpan(UnderlineSpan(), 0, ssb.length, 0)
            var startOfColor = 0
            while (textUpper.indexOf(textColorSubSeqColor, startOfColor) >= 0
                && textColorSubSeqColor.isNotEmpty()
            ) {
                ssb.setSpan(
                    ForegroundColorSpan(colorCode),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor),
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                startOfColor =
                    textUpper.indexOf(textColorSubSeqColor, startOfColor) + textColorSubSeqColor.length
            }
            textView.text = ssb
        }

        /**
         * Underlines the entire string with no search, using flag 0 like colorSubSeqUnderLine.
         */
        fun setUnderlineText(textView: TextView, text: String) {
            val spanString = SpannableString(text)
            spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
            textView.text = spanString
        }

        /**
         * A single mutable value shared across the process, white by default. It is read by
         * colorSubSeq and colorSubSeqForeground each time they run, so changing it affects every
         * later call.
         */
        var colorSelection = Color.parseColor("#ffffff")

    }
}
