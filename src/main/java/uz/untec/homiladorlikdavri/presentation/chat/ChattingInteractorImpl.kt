/*
 * Implements ChattingInteractor by passing every call and its arguments straight to a
 * ChattingRepository and returning that result unchanged, so no caching, mapping or error handling
 * happens here. Every method is a suspend function and must be called from a coroutine, and
 * anything the repository throws reaches the caller as-is.
 */
package uz.untec.homiladorlikdavri.presentation.chat

import uz.untec.homiladorlikdavri.data.repository.ChattingRepository
import uz.untec.homiladorlikdavri.data.repository.ChattingRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage

class ChattingInteractorImpl : ChattingInteractor {

    /**
     * Created on first access through Kotlin's default synchronized lazy, so one
     * ChattingRepositoryImpl serves all calls made on this instance.
     */
    val chattingRepository: ChattingRepository by lazy { ChattingRepositoryImpl() }

    override suspend fun removeMessage(messageId: String): String {
        return chattingRepository.removeMessage(messageId)
    }

    override suspend fun getMessageById(messageId: String): ChatMessage {
        return chattingRepository.getMessageById(messageId)
    }

    override suspend fun toChatMessage(chatMessage: ChatMessage): String {
        return chattingRepository.toChatMessage(chatMessage)
    }

    override suspend fun getMyLastMessages(roomId: String): List<ChatMessage> {
        return chattingRepository.getMyLastMessages(roomId)
    }

    override suspend fun getMyMoreMessages(roomId: String): List<ChatMessage> {
        return chattingRepository.getMyMoreMessages(roomId)
    }

    override suspend fun getChatEntity(partnerId: String): ChatDto {
        return chattingRepository.getChatEntity(partnerId)
    }


}
