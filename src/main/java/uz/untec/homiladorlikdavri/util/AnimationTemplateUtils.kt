/*
 * Plays staggered entrance animations over an array of views. Each view is first reset to an
 * invisible start state. It then animates in with a start delay of 70 ms times its index, so array
 * order is reveal order.
 */
package uz.untec.homiladorlikdavri.util

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator

import uz.untec.toolkit.extensions.getPx

object AnimationTemplateUtils {

    fun animateStepByStepVisible(views: Array<View>) {
        views.forEachIndexed { index, view ->
            view.alpha = 0f
            view.scaleX = 0.8f
            view.scaleY = 0.8f
            view.animate()
                .alpha(1f)
                .scaleY(1f)
                .scaleX(1f)
                .setStartDelay((index * 70L))
                .setDuration(300)
                .setInterpolator(OvershootInterpolator(1.0f))
                .start()

        }
    }

    fun animateStepByStepTranslationVisible(views: Array<View>) {
        views.forEachIndexed { index, view ->
            view.alpha = 0f
            view.translationY = getPx(8)
            view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay((index * 70L))
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .start()

        }

    }

}
