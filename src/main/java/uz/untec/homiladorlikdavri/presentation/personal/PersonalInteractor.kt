/*
 * Declares the suspend operations the personal screen layer relies on: chat lookups and removal,
 * adding or removing a chat partner from a blacklist, reading and updating the current user's
 * profile, and fetching one message by id.
 */
package uz.untec.homiladorlikdavri.presentation.personal

import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto

interface PersonalInteractor {
    suspend fun getChatDto(): List<ChatDto>
    /**
     * Nullable result, unlike the room-based lookup below, which must return a chat.
     */
    suspend fun getChatEntity(partnerId: String): ChatDto?
    suspend fun getChatEntityByRoom(roomId: String): ChatDto
    suspend fun removeChatEntity(partnerId: String): String?
    suspend fun userChatToBlackList(partnerId: String): String?
    suspend fun removeUserChatToBlackList(partnerId: String): String?
    suspend fun getMyUserInfo(): UserInfoDto
    suspend fun updateAvatarPhoto(photoId: String)
    suspend fun updateWeek(userInfoDto: UserInfoDto): UserInfoDto
    suspend fun getMessageById(messageId: String): ChatMessage?
}
