/*
 * Declares suspend operations on chats: loading a room's latest and further messages, fetching or
 * removing one message by id, toChatMessage, and getting the ChatDto for a partner id.
 */
package uz.untec.homiladorlikdavri.presentation.chat

import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage

interface ChattingInteractor {
    suspend fun getMyLastMessages(roomId: String): List<ChatMessage>
    suspend fun getMyMoreMessages(roomId: String): List<ChatMessage>
    suspend fun removeMessage(messageId: String): String
    suspend fun getMessageById(messageId: String): ChatMessage
    suspend fun toChatMessage(chatMessage: ChatMessage): String
    suspend fun getChatEntity(partnerId: String): ChatDto
}
