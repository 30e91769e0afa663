/*
 * Carries a user's id and password, both defaulting to empty strings.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

data class UserIdAndPasswordResponse(
    val id: String = "",
    val password: String = "",
)
