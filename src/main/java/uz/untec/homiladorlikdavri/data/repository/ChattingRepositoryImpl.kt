/*
 * Fetches and changes chat data through ChatServices, with every call wrapped in retryIO. Message
 * paging keeps shared state: getMyLastMessages resets the page and stores the date of the first
 * message in the server's list as topMessageDate. getMyMoreMessages then sends that date as its
 * anchor, so it should follow a first-page load or it sends a null anchor. Both paging methods
 * return the page in reverse server order. Calls that change data turn the response's isSuccessful
 * flag into "sucsess" or "fail".
 */
package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.data.remote.service.ChatServices
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage
import uz.untec.homiladorlikdavri.domain.dto.chats.requests.MessagesGetRequest
import uz.untec.homiladorlikdavri.util.retryIO

class ChattingRepositoryImpl(private val chatService: ChatServices = ChatServices.get()) :
    ChattingRepository {

    /**
     * Only ever set to 0 or 1 in this class: 0 for the first page, 1 for each later page.
     */
    private var pageCount = 0
    /**
     * Stays null until a non-empty page loads, and it is shared across rooms, so an empty result
     * keeps an anchor from any earlier room.
     */
    private var topMessageDate : Long? = null

    companion object {
        /**
         * Page size sent with every message request.
         */
        val CHAT_BATCH_SIZE = 20
    }

    override suspend fun getChatDto(): List<ChatDto> {
        return retryIO { chatService.getUserChats() }
    }

    override suspend fun getMyLastMessages(roomId: String): List<ChatMessage> {
        // Page 0 with a null anchor asks for the first page.
        pageCount = 0
        return retryIO {
            chatService.getMessages(
                MessagesGetRequest(null,pageCount, CHAT_BATCH_SIZE,roomId)
            )
        }.apply {
            // apply runs before reversed, so the anchor is the first item in server order, which
            // is the last item in the returned list.
            if (isNotEmpty()) topMessageDate = get(0).date
        }.reversed()
    }

    override suspend fun getMyMoreMessages(roomId: String): List<ChatMessage> {
        // The anchor below moves to the newest message of each page loaded, so the next page is
        // always page 1 counted from it.
        pageCount = 1
        return retryIO {
            chatService.getMessages(
                MessagesGetRequest(topMessageDate,pageCount, CHAT_BATCH_SIZE,roomId)
            )
        }.apply {
            // An empty page leaves the anchor unchanged, so calling again requests the same page.
            if (isNotEmpty()) topMessageDate = get(0).date
        }.reversed()
    }

    override suspend fun toChatMessage(chatMessage: ChatMessage): String {
        val response = retryIO {
            chatService.addMessage(chatMessage)
        }
        return if (response.isSuccessful) "sucsess" else "fail"
    }

    override suspend fun getMessageById(messageId: String): ChatMessage {
        return retryIO {
            chatService.getMessageById(messageId)
        }
    }

    override suspend fun removeMessage(messageId: String): String {
        val response = retryIO {
            chatService.rmMessage(messageId)
        }
        return if (response.isSuccessful) "sucsess" else "fail"
    }

    override suspend fun getChatEntity(partnerId: String): ChatDto {
        return retryIO {
            chatService.getUserChat(partnerId)
        }

    }

    override suspend fun getChatEntityByRoom(roomId: String): ChatDto {
        return retryIO {
            chatService.getUserChatByRoom(roomId)
        }
    }

    override suspend fun removeChatEntity(partnerId: String): String {
        val response = retryIO {
            chatService.removeCompanion(partnerId)
        }
        return if (response.isSuccessful) "sucsess" else "fail"
    }

    override suspend fun userChatToBlackList(partnerId: String): String {
        val response = retryIO {
            chatService.blackListCompanion(partnerId)
        }
        return if (response.isSuccessful) "sucsess" else "fail"
    }

    override suspend fun removeUserChatToBlackList(partnerId: String): String {
        val response = retryIO {
            chatService.removeBlackListCompanion(partnerId)
        }
        return if (response.isSuccessful) "sucsess" else "fail"
    }
}
