package uz.untec.homiladorlikdavri.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import uz.untec.homiladorlikdavri.R

/**
 * A TextView for user texts: setLinedText makes the links in them (web addresses, e-mails,
 * phone numbers) tappable; setMoreLimit shows only the start of a long text, ending in "… more".
 */
class LinkerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setLinedText(text: String?) {
        this.text = text ?: ""
        Linkify.addLinks(this, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setMoreLimit(text: String, context: Context) {
        if (text.length <= MORE_LIMIT) {
            this.text = text
            return
        }
        val builder = SpannableStringBuilder(text.substring(0, MORE_LIMIT).trimEnd()).append("… ")
        val start = builder.length
        builder.append(context.getString(R.string.linker_more))
        builder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
            start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        this.text = builder
    }

    companion object {
        /** Characters shown before "… more". */
        const val MORE_LIMIT = 200
    }
}
