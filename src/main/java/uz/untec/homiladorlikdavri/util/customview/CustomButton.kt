/*
 * A RelativeLayout that inflates view_custom_button and drives its text view, optional logo image
 * and progress bar. The init block reads the CustomButton attributes once for text, font, colour,
 * logo, size, caps and spinner tint. Later calls switch the loading and enabled states. Every
 * setter looks its views up again with findViewById.
 */
package uz.untec.homiladorlikdavri.util.customview

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import uz.untec.homiladorlikdavri.R

class CustomButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Grey applied to text and logo by setButtonEnabled(false).
     */
    private var disableColor: Int = ContextCompat.getColor(getContext(), R.color.grey_71)
    /**
     * Set only from the textColor attribute in init; without attrs it stays 0, and
     * setButtonEnabled(true) then applies 0 as the colour.
     */
    private var textColor: Int = 0


    fun setButtonText(text: String) {
        findViewById<TextView>(R.id.tvBtnText).text = text
    }

    /**
     * Changes only the text view; textColor is not updated, so a later setButtonEnabled(true)
     * restores the attribute colour.
     */
    fun setButtonTextColor(color: Int) {
        findViewById<TextView>(R.id.tvBtnText).setTextColor(color)
    }


    fun setButtonText(resId: Int) {
        findViewById<TextView>(R.id.tvBtnText).text = context.getString(resId)
    }

    fun setButtonLoading(isLoading: Boolean) {
        if (isLoading) showLoading() else hideLoading()
    }

    /**
     * INVISIBLE keeps the text's space, so the button does not resize while the spinner shows.
     */
    fun showLoading() {
        setEnabled(false)
        setClickable(false)
        setFocusable(false)
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBtnText).visibility = View.INVISIBLE
    }


    /**
     * Re-enables unconditionally, so a button made grey by setButtonEnabled(false) becomes
     * clickable again but keeps its grey colours.
     */
    fun hideLoading() {
        setEnabled(true)
        setClickable(true)
        setFocusable(true)
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        findViewById<TextView>(R.id.tvBtnText).visibility = View.VISIBLE
    }


    fun setButtonEnabled(enabled: Boolean) {
        setEnabled(enabled)
        setClickable(enabled)
        setFocusable(enabled)
        if (enabled) {
            findViewById<TextView>(R.id.tvBtnText).setTextColor(textColor)
            findViewById<ImageView>(R.id.ivLogo).setColorFilter(textColor)

        } else {
            findViewById<TextView>(R.id.tvBtnText).setTextColor(disableColor)
            findViewById<ImageView>(R.id.ivLogo).setColorFilter(disableColor)
        }
        postInvalidate()
    }

    init {

        // attachToRoot is true, so the inflated children belong to this view and every
        // findViewById here finds them.
        LayoutInflater.from(context).inflate(R.layout.view_custom_button, this, true)
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton)

            if (a.hasValue(R.styleable.CustomButton_text)) {
                findViewById<TextView>(R.id.tvBtnText).text = a.getString(R.styleable.CustomButton_text)
            }

            // boldText defaults to true, so Roboto bold is used unless the attribute says false.
            if (a.getBoolean(R.styleable.CustomButton_boldText, true)) {
                findViewById<TextView>(R.id.tvBtnText).typeface = ResourcesCompat.getFont(context, R.font.roboto_bold)
            } else {
                findViewById<TextView>(R.id.tvBtnText).typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
            }

            textColor = a.getColor(R.styleable.CustomButton_textColor, ContextCompat.getColor(context, R.color.white))
            findViewById<TextView>(R.id.tvBtnText).setTextColor(textColor)

            // shape_red_news serves as the "no logo" default; when it comes back, logoDrawable is
            // null and ivLogo keeps the visibility set in the layout.
            val logoeResId = a.getResourceId(R.styleable.CustomButton_logo, R.drawable.shape_red_news)
            val logoDrawable: Drawable? = if (R.drawable.shape_red_news == logoeResId) null
            else AppCompatResources.getDrawable(context, logoeResId)

            if (logoDrawable != null) {
                findViewById<ImageView>(R.id.ivLogo).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivLogo).setImageDrawable(logoDrawable)

                textColor = a.getColor(R.styleable.CustomButton_textColor, ContextCompat.getColor(context, R.color.white))
                // logoColorWithText defaults to true, tinting the logo with the same colour as the
                // text.
                if (a.getBoolean(R.styleable.CustomButton_logoColorWithText, true)) {
                    findViewById<ImageView>(R.id.ivLogo).setColorFilter(textColor)
                }
            }

            // getDimension returns pixels, hence COMPLEX_UNIT_PX; text_size_medium is the
            // fallback.
            findViewById<TextView>(R.id.tvBtnText).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                a.getDimension(
                    R.styleable.CustomButton_text_size, context.resources.getDimension(
                        R.dimen.text_size_medium
                    )
                )
            )
            findViewById<TextView>(R.id.tvBtnText).isAllCaps = a.getBoolean(R.styleable.CustomButton_isAllCaps, false)
            // SRC_IN keeps the spinner's shape and replaces its colour with tintColor, white by
            // default; the !! throws if the layout's ProgressBar has no indeterminate drawable.
            findViewById<ProgressBar>(R.id.progress).indeterminateDrawable!!.setColorFilter(
                a.getColor(
                    R.styleable.CustomButton_tintColor, ContextCompat.getColor(context, R.color.white)
                ), PorterDuff.Mode.SRC_IN
            )
            // The TypedArray must be recycled after its last read.
            a.recycle()
        }
    }
}
