package uz.untec.homiladorlikdavri.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object ContextUtils {
    /**
     * A context whose resources use [locale]; activities wrap their base context with it.
     */
    fun updateLocale(context: Context, locale: Locale): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }
}
