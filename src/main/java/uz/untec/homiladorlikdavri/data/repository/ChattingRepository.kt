/*
 * Defines suspend access to chats, found by room id or partner id, and to their messages, found by
 * room id or message id. Writes, removals and blacklist changes give a String status, while reads
 * return the DTOs directly.
 */
package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage

/**
 * Chats and their messages. Every call is suspend; the String results are "sucsess" or "fail".
 */
interface ChattingRepository {

    suspend fun getChatDto(): List<ChatDto>

    suspend fun getMyLastMessages(roomId: String): List<ChatMessage>

    /**
     * Only the room id is passed in, so which messages count as more is up to the implementation.
     */
    suspend fun getMyMoreMessages(roomId: String): List<ChatMessage>

    suspend fun toChatMessage(chatMessage: ChatMessage): String

    suspend fun getMessageById(messageId: String): ChatMessage

    suspend fun removeMessage(messageId: String): String

    suspend fun getChatEntity(partnerId: String): ChatDto

    suspend fun getChatEntityByRoom(roomId: String): ChatDto

    suspend fun removeChatEntity(partnerId: String): String

    suspend fun userChatToBlackList(partnerId: String): String

    suspend fun removeUserChatToBlackList(partnerId: String): String
}
