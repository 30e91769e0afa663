/*
 * Carries the profile fields for a user update. Every property is nullable and defaults to null,
 * so a caller can build a request that sets only the fields it has.
 */
package uz.untec.homiladorlikdavri.domain.dto.users.requests

data class UserInfoUpdateRequest(
    var nickName: String? = null,
    var week: Int? = null,
    var region: String? = null,
    var avatar: String? = null,
    var age: Int? = null,
    var fullName: String? = null,
    var extraInfo: String? = null,
    var address: String? = null,
    var childCount: Int? = null,
    var childBoys: Int? = null,
    var bornDate: Long? = null,
    var deviceId: String? = null,
    var deviceModel: String? = null,
)
