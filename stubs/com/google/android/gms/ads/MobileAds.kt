// Stand-in for the Google Mobile Ads SDK's MobileAds and RequestConfiguration
// (com.google.android.gms.ads), which are not served: keeps the request configuration it is
// given; there is no ad server to start.
package com.google.android.gms.ads

import android.content.Context

class RequestConfiguration private constructor(val maxAdContentRating: String) {

    fun toBuilder(): Builder = Builder().setMaxAdContentRating(maxAdContentRating)

    class Builder {
        private var maxAdContentRating = MAX_AD_CONTENT_RATING_UNSPECIFIED

        fun setMaxAdContentRating(maxAdContentRating: String): Builder {
            this.maxAdContentRating = maxAdContentRating
            return this
        }

        fun build() = RequestConfiguration(maxAdContentRating)
    }

    companion object {
        const val MAX_AD_CONTENT_RATING_UNSPECIFIED = ""
        const val MAX_AD_CONTENT_RATING_T = "T"
    }
}

object MobileAds {
    private var requestConfiguration = RequestConfiguration.Builder().build()

    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun getRequestConfiguration(): RequestConfiguration = requestConfiguration

    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        this.requestConfiguration = requestConfiguration
    }
}
