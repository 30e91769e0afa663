/*
 * Registration payload whose fields mostly default to empty strings or zero rather than null.
 */
package uz.untec.homiladorlikdavri.domain.dto.users.requests

data class UserRegistrationRequest(
    var uid: String = "",
    var email: String = "",
    var nickName: String = "",
    var fullName: String = "",
    var language: String = "",
    var week: Int = 0,
    var deviceId: String? = null,
    var deviceModel: String? = null,
    var region: String? = "",
    var avatar: String? = null,
    var age: Int? = 0,
    var emailName: String? = ""
)
