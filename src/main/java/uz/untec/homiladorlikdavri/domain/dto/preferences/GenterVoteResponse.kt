/*
 * Holds two mutable counters, genderYes and genderNo, both starting at zero.
 */
package uz.untec.homiladorlikdavri.domain.dto.preferences

data class GenterVoteResponse(
    var genderYes: Int = 0,
    var genderNo: Int = 0
)
