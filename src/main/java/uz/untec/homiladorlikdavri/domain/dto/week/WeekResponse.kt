/*
 * Describes one week record whose JSON keys are bound through Moshi @Json names, and converts it
 * into the local WeekInfo entity. Every field has a default value.
 */
package uz.untec.homiladorlikdavri.domain.dto.week

import com.squareup.moshi.Json

import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo

data class WeekResponse(
    @Json(name = "dateUpdate")
    val dateUpdate: Long = 0,
    @Json(name = "id")
    val id: String = "",
    @Json(name = "imageId")
    val imageId: String = "",
    @Json(name = "language")
    val language: String = "",
    @Json(name = "length")
    val length: String = "",
    @Json(name = "text")
    val text: String = "",
    @Json(name = "updatedBy")
    val updatedBy: String = "",
    @Json(name = "week")
    val week: Int = 0,
    @Json(name = "weight")
    val weight: String = "",
    @Json(name = "quota")
    val quota: String = ""
) {
    /**
     * Copies seven fields into a new WeekInfo. The id, dateUpdate and updatedBy values are not
     * passed on, so they are dropped in the conversion.
     */
    fun wrapWeekInfo(): WeekInfo {
        return WeekInfo(
            week = week,
            length = length,
            weight = weight,
            imageId = imageId,
            language = language,
            quota = quota,
            text = text

        )
    }
}
