/*
 * Login payload: uid and email default to empty strings, and the device fields default to null.
 */
package uz.untec.homiladorlikdavri.domain.dto.users.requests

data class UserLoginRequest(
    val uid: String = "",
    val email: String = "",
    var deviceId: String? = null,
    var deviceModel: String? = null,
)
