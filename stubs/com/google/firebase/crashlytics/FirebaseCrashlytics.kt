// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which is not served: a
// recorded exception is written to the log (tag FirebaseCrashlytics) instead of being reported.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun recordException(throwable: Throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal exception recorded", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
