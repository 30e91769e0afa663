/*
 * Immutable request pairing a text value with a user id; both default to empty strings.
 */
package uz.untec.homiladorlikdavri.domain.dto.users.requests

data class UserCheckRequest(
    val text: String = "",
    val checkUserId: String = ""
)
