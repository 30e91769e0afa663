/*
 * Response made of one required boolean flag with no default.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

data class ChangeUserNicknameResponse(
    val changed: Boolean
)
