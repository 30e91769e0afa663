package uz.untec.homiladorlikdavri.data.const_

import com.squareup.moshi.Json

/**
 * The app's languages, sent and stored as "uz" and "ru" (Preferences.language holds the lower-case
 * name).
 */
enum class Language {
    @Json(name = "uz") UZ,
    @Json(name = "ru") RU
}
