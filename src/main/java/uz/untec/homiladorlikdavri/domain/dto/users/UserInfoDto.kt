/*
 * Holds a user's profile and activity counters in mutable fields that all have defaults, so an
 * instance can be created with no arguments, and derives a smaller UserMinimalDto from those
 * fields.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

data class UserInfoDto(
    var id : String="",
    var nickName : String="",
    var week : Int=0,
    var online : Boolean?=false,
    var region : String?="",
    var role : String?="",
    var avatar : String?="",
    var lastseen : Long?=0,
    var age : Int?=0,
    var fullName : String?="",
    var extraInfo : String?="",
    var address : String?="",
    var childCount : Int?=0,
    var childBoys : Int?=0,
    var bornDate : Long?=0,
    var answers : Long?=0,
    var correctly : Long?=0,
    var exp : Long?=0,
    var question : Long?=0,
    var blocked : String="NOT_BLOCKED",
    var reportsCount:Int? = 0,
    var reporterUsers:List<String>? = listOf(),
    var badge: String? = null
){
    /**
     * Builds a new UserMinimalDto on every read rather than caching one; null answers, exp and
     * question become 0, a null role becomes "user", and avatar is passed on as avatarId.
     */
    val userMinimalDto:UserMinimalDto get(){
        return UserMinimalDto(
            id = id,
            nickName = nickName,
            online = online,
            week = week,
            avatarId = avatar,
            answers = answers?:0,
            exp = exp?:0,
            questions = question?:0,
            role = role?:"user",
            badge = badge
        )
    }
}
