/*
 * Holds one user's account, profile, device and counter data in a mutable data class whose equals,
 * hashCode, copy and toString cover every listed property.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

import uz.untec.homiladorlikdavri.data.const_.Language
import uz.untec.homiladorlikdavri.data.const_.UserStatus

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; nullable
 * fields still default to empty strings or zero, apart from deviceId and deviceModel, which start
 * null.
 */
data class User(
    var id: String = "",
    var uid: String = "",
    var email: String = "",
    var role: String = "user",
    var nickName: String = "",
    var week : Int = 0,
    var status: UserStatus = UserStatus.NOT_BLOCKED,
    var online: Boolean? = false,
    var deviceId: String? = null,
    var deviceModel: String? = null,
    var region: String? = "",
    var language: Language = Language.UZ,
    var avatar: String? = "",
    var lastseen: Long? = 0,
    var age: Int? = 0,
    var emailName: String? = "",
    var phoneNumber: String? = "",
    var fullName: String? = "",
    var extraInfo: String? = "",
    var address: String? = "",
    var childCount: Int? = 0,
    var childBoys: Int? = 0,
    var bornDate: Long? = 0,
    var answers : Long = 0,
    var correctly : Long = 0,
    var exp : Long = 0,
    var question : Long = 0,
)
