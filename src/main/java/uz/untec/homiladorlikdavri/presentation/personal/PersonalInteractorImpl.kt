/*
 * Implements the interactor by forwarding each chat call to a chatting repository and each profile
 * call to a users repository. Only updateWeek adds logic of its own: it reads the admin flag and
 * the week from the shared Preferences, pushes the week to the server unless admin mode is on, and
 * then copies it into the object it was given.
 */
package uz.untec.homiladorlikdavri.presentation.personal

import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.repository.ChattingRepository
import uz.untec.homiladorlikdavri.data.repository.ChattingRepositoryImpl
import uz.untec.homiladorlikdavri.data.repository.UsersRepository
import uz.untec.homiladorlikdavri.data.repository.UsersRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto

class PersonalInteractorImpl : PersonalInteractor {

    /**
     * Created on first access, so constructing the interactor builds no repository.
     */
    val chattingRepository: ChattingRepository by lazy { ChattingRepositoryImpl() }
    val userRepository: UsersRepository by lazy { UsersRepositoryImpl() }

    override suspend fun getChatDto(): List<ChatDto> = chattingRepository.getChatDto()

    override suspend fun getChatEntity(partnerId: String): ChatDto? = chattingRepository.getChatEntity(partnerId)

    override suspend fun getChatEntityByRoom(roomId: String): ChatDto = chattingRepository.getChatEntityByRoom(roomId)

    override suspend fun removeChatEntity(partnerId: String): String? = chattingRepository.removeChatEntity(partnerId)

    override suspend fun userChatToBlackList(partnerId: String): String? = chattingRepository.userChatToBlackList(partnerId)

    override suspend fun removeUserChatToBlackList(partnerId: String): String? = chattingRepository.removeUserChatToBlackList(partnerId)

    override suspend fun getMyUserInfo(): UserInfoDto = userRepository.getMyUserInfo()

    override suspend fun updateAvatarPhoto(photoId: String) {
        // Only the avatar argument is passed, by name, and nothing is returned to the caller.
        userRepository.updateMyUserInfo(avatar = photoId)
    }

    override suspend fun updateWeek(userInfoDto: UserInfoDto): UserInfoDto {
        // In admin login mode the week is not sent to the server
        if (Preferences.adminLoginMode) {
            return userInfoDto
        }
        // The server update runs before the local copy changes, so if it throws, the caller's
        // object keeps its old week.
        userRepository.updateMyUserInfo(week = Preferences.week)

        // Mutates and returns the same instance the caller passed in.
        userInfoDto.week = Preferences.week
        return userInfoDto
    }

    override suspend fun getMessageById(messageId: String): ChatMessage? = chattingRepository.getMessageById(messageId)

}
