/*
 * Stateless helpers: stripping links and @/# words from text, building shareable plain text for an
 * article or a question with its answers, XOR-then-Base64 combining of two strings, and uCrop
 * styling options. The share builders read localized strings from the given Context.
 */
package uz.untec.homiladorlikdavri.util

import android.content.Context
import android.util.Base64

import androidx.core.content.ContextCompat

import com.yalantis.ucrop.UCrop

import android.app.Activity

import java.util.regex.Pattern

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

object CommonOperations {
    fun clearAllAds(text: String): String {
        val pattern =
            Pattern.compile("(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?|[@#]\\w*");
        val m = pattern.matcher(text);
        val sb = StringBuilder();
        var lastIndex = 0;
        while (m.find()) {
            sb.append(text.substring(lastIndex, m.start()));
            lastIndex = m.end();
        }
        sb.append(text.substring(lastIndex, text.length));

        return sb.toString();
    }

    fun shareArticleBuilder(articleDto: ArticleDto, context: Context): String {
        return articleDto.article.themeText + "\n\n" +
                articleDto.article.articleText + "\n\n" +
                context.getString(R.string.anons) + "\n" +
                context.getString(R.string.rate_app_web) +
                "\n"
    }

    fun shareMassageBuilder(
        questionMinimalDto: QuestionMinimalDto,
        questionWriter: UserMinimalDto,
        answerWithWriters: List<AnswerDto>,
        context: Context
    ): String {

        val sb = StringBuilder()

        sb.apply {

            append(context.getString(R.string.savol)).append("\n").append(questionMinimalDto.questionText).append("\n")
                .append("(").append(questionWriter.week).append(" ").append(context.getString(R.string.haftalik_homilador)).append(")")
                .append("\n\n")
                .append(context.getString(R.string.javoblari)).append("\n")

            for (i in answerWithWriters.indices) {
                append("" + (i + 1)).append(" - ").append(answerWithWriters[i].answer.bodyAnswer).append("\n")
                    .append("(")
                // Only an exact role of "doctor" gets the doctor label; any other role shows the
                // author's week.
                if (answerWithWriters[i].author.role != "doctor") {
                    append(answerWithWriters[i].author.week).append(" ").append(context.getString(R.string.xaftada)).append(")")
                } else {
                    append(context.getString(R.string.doctor)).append(")")
                }
                    .append("\n\n")
            }

            append("\n").append(context.getString(R.string.anons)).append("\n")
                .append(context.getString(R.string.rate_app_web))
                .append("\n")

        }
        return sb.toString()
    }

    /**
     * The flags are URL_SAFE without NO_WRAP, so the encoded text carries line breaks and a
     * trailing newline.
     */
    fun xorToKey(left: String, right: String) =
        Base64.encodeToString(xorWithKey(left.toByteArray(), right.toByteArray()), Base64.URL_SAFE)

    fun getCropOptions(activity: Activity): UCrop.Options {


        val options = UCrop.Options()

        options.setToolbarTitle(activity.getString(R.string.rasmni_qirqish))
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.gray_toolbar))
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.gray_status))
        options.setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.icon_status))
        options.setActiveControlsWidgetColor(ContextCompat.getColor(activity, R.color.actv_status))

        return options
    }

    private fun xorWithKey(left: ByteArray, right: ByteArray): ByteArray {
        // The longer array sets the output length and the shorter repeats as a key: 5 and 2 bytes
        // use key indices 0,1,0,1,0. On equal sizes right counts as longer, which XOR makes
        // irrelevant.
        val (longer, shorter) = if (left.size > right.size) left to right else right to left
        // An empty shorter array with a non-empty longer one makes i % 0 throw
        // ArithmeticException; two empty arrays give an empty result.
        return ByteArray(longer.size) { i ->
            (longer[i].toInt() xor shorter[i % shorter.size].toInt()).toByte()
        }
    }
}
