/*
 * Wraps one required Long named timeInMilliseconds as an immutable response.
 */
package uz.untec.homiladorlikdavri.domain.dto.preferences

data class TimeResponse(val timeInMilliseconds: Long)
