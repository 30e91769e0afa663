// Stand-in for Play Core's missing-splits check (com.google.android.play.core.missingsplits), which
// is not served. The app is built and installed as one whole package, not as split APKs from
// Play, so no required split can be missing: the check answers false and disables nothing.
package com.google.android.play.core.missingsplits

import android.content.Context

interface MissingSplitsManager {
    fun disableAppIfMissingRequiredSplits(): Boolean
}

object MissingSplitsManagerFactory {
    @JvmStatic
    fun create(context: Context): MissingSplitsManager = object : MissingSplitsManager {
        override fun disableAppIfMissingRequiredSplits() = false
    }
}
