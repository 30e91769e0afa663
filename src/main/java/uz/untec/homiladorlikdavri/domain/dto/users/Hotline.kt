/*
 * Maps a JSON object to hotline fields using Moshi @Json names that match the property names;
 * every field defaults to empty.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

import com.squareup.moshi.Json

data class Hotline(
    @Json(name = "country")
    val country: String = "",
    @Json(name = "discription")
    val discription: String = "",
    @Json(name = "id")
    val id: String = "",
    @Json(name = "language")
    val language: String = "",
    @Json(name = "telOne")
    val telOne: String = "",
    @Json(name = "telTwo")
    val telTwo: String? = "",
    @Json(name = "title")
    val title: String = ""
)
