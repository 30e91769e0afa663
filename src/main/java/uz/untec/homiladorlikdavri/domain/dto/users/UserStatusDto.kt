/*
 * Immutable wrapper around one status string, which is empty when none is given.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

data class UserStatusDto(
    val status: String = ""
)
