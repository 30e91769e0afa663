/*
 * Pairs a user id with a nickname; neither field has a default.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

data class ChangeUserNicknameRequest(
    val userId: String,
    val nickname: String
)
