/*
 * Compact, mutable user summary in which every property has a default, so an instance can be
 * created empty and filled in later.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

data class UserMinimalDto(
    var id: String = "",
    var nickName: String = "",
    var online: Boolean? = false,
    var week: Int = 0,
    var avatarId: String? =null,
    var answers: Long = 0L,
    var exp: Long = 0L,
    var questions: Long = 0L,
    var role: String = "",
    var blocked: String = "",
    var badge: String? = null

)
