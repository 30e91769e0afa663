/*
 * Holds a single string payload, defaulting to empty when not supplied.
 */
package uz.untec.homiladorlikdavri.domain.dto.week

data class WeekInfoResponse(
    var `data`: String = "",
)
