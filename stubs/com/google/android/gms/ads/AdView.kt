// Stand-in for the Google Mobile Ads SDK's banner (AdView, AdSize, AdRequest in
// com.google.android.gms.ads), which is not served: AdView is a plain empty view. With no ad
// server, loadAd loads nothing and the banner stays empty.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** A banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * An anchored adaptive banner of the given width; its height is 15% of the screen's
         * height, at least 50 dp and at most 90 dp.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            val screenHeight = metrics.heightPixels / metrics.density
            return AdSize(width, (screenHeight * 0.15f).toInt().coerceIn(50, 90))
        }
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null

    fun loadAd(adRequest: AdRequest) {
        check(adSize != null && adUnitId != null) {
            "The ad size and ad unit ID must be set before loadAd is called."
        }
    }

    fun resume() {}

    fun pause() {}

    fun destroy() {
        removeAllViews()
    }
}
