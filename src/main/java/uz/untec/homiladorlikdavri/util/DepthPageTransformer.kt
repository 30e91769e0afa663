/*
 * Page transformer that hides pages more than one page away and, within range, shrinks pages
 * toward 95% while shifting them sideways as they leave centre.
 */
package uz.untec.homiladorlikdavri.util

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import kotlin.math.abs

class DepthPageTransformer : ViewPager2.PageTransformer {

    private val MIN_SCALE = 0.95f
    private val MIN_ALPHA = 1.0f

    override fun transformPage(view: View, position: Float) {


        val pageWidth = view.width
        val pageHeight = view.height


        if (position < -1) {

            view.alpha = 0f

        }

        else if (position <= 1) {

            val scaleFactor: Float = MIN_SCALE.coerceAtLeast(1 - abs(position))

            val verticalMargin: Float = pageHeight * (1 - scaleFactor) / 2
            // At position 0.5 on a 1000x2000 page the scale is 0.95, so horizontalMargin is 25,
            // verticalMargin 50, and translationX 25 + 25 = 50.
            val horizontalMargin: Float = pageWidth * (1 - scaleFactor) / 2

            view.translationX = if (position < 0) {
                horizontalMargin - verticalMargin / 2
            } else {
                horizontalMargin + verticalMargin / 2
            }


            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            // With MIN_ALPHA 1.0 the second term is zero, so visible pages keep alpha 1.
            view.alpha = (MIN_ALPHA +
                    (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - MIN_ALPHA)))
        } else {

            view.alpha = 0f
        }
    }
}
