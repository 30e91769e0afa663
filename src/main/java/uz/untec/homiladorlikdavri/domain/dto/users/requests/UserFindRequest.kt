/*
 * Immutable request carrying a single nickname value, which is empty by default.
 */
package uz.untec.homiladorlikdavri.domain.dto.users.requests

data class UserFindRequest(
    val userNickName: String = ""
)
