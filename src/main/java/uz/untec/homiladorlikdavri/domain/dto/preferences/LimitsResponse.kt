/*
 * Holds four mutable integer limits; built with no arguments, they are 12, 3, 3 and 3.
 */
package uz.untec.homiladorlikdavri.domain.dto.preferences

data class LimitsResponse(
    var dailyPhotoQuestionLimit: Int = 12,
    var cleanAdsPhotoQuestionLimit: Int = 3,
    var userBlockImmediatlyLimit: Int = 3,
    var questionBlockImmediatlyLimit: Int = 3
)
