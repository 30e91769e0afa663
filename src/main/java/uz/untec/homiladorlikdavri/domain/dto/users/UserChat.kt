/*
 * Describes one chat a user holds with a partner, tied to a room.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

/**
 * Only id, newMessagesCount and isInBlackList have defaults; every other field must be passed.
 */
data class UserChat(
    var id: String? = null,
    var userId: String,
    var partnerId: String,
    var lastMessageText: String,
    var roomId: String,
    var date: Long,
    var newMessagesCount: Int = 0,
    var isInBlackList: Boolean = false,
)
