/*
 * Declares the Retrofit endpoints for the user's chats and messages. These cover listing chats,
 * opening one by partner id or room id, removing and blacklisting partners, and reading, sending
 * and deleting messages. get() runs the same reset-then-set sequence on AppServiceGenerator as the
 * other non-admin factories, then creates a fresh proxy. Several state-changing actions here are
 * sent as GET with the id only in the path. None of these calls sends the auth_ignore header.
 */
package uz.untec.homiladorlikdavri.data.remote.service

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage
import uz.untec.homiladorlikdavri.domain.dto.chats.requests.MessagesGetRequest

interface ChatServices {

    companion object {
        fun get(): ChatServices {
            // Drop the cached Retrofit instance when it was built for another base URL
            if (AppServiceGenerator.endpoint != ServerAddress.rest) {
                AppServiceGenerator.retrofit = null
            }
            AppServiceGenerator.endpoint = ServerAddress.rest
            return AppServiceGenerator.getRetrofitInstance().create(ChatServices::class.java)
        }
    }

    @GET("user/chat")
    suspend fun getUserChats(): List<ChatDto>

    /**
     * The same ChatDto type comes back whether the chat is looked up by partner id here or by room
     * id below.
     */
    @GET("user/chat/{partnerId}")
    suspend fun getUserChat(@Path(value = "partnerId") partnerId: String): ChatDto

    @GET("user/chat/room/{roomId}")
    suspend fun getUserChatByRoom(@Path(value = "roomId") roomId: String): ChatDto

    @GET("user/chat/{partnerId}/remove")
    suspend fun removeCompanion(@Path(value = "partnerId") partnerId: String): Response<Void>

    @GET("user/chat/{partnerId}/blacklist")
    suspend fun blackListCompanion(@Path(value = "partnerId") partnerId: String): Response<Void>

    /**
     * Each partner id is URL-encoded into its path segment, so the three partner routes differ
     * only by the suffix after the id.
     */
    @GET("user/chat/{partnerId}/blacklist/remove")
    suspend fun removeBlackListCompanion(@Path(value = "partnerId") partnerId: String): Response<Void>


    @POST("messages/get")
    suspend fun getMessages(@Body messagesGetRequest: MessagesGetRequest): List<ChatMessage>

    /**
     * The whole ChatMessage is serialized as the request body, and only the response status comes
     * back.
     */
    @POST("messages")
    suspend fun addMessage(@Body chatMessage: ChatMessage): Response<Void>

    @GET("messages/{messageId}/remove")
    suspend fun rmMessage(@Path(value = "messageId") messageId: String): Response<Void>

    /**
     * Takes a room id rather than a message id, unlike rmMessage above.
     */
    @GET("messages/all/{roomId}/remove")
    suspend fun rmAllMessage(@Path(value = "roomId") roomId: String): Response<Void>

    @GET("messages/{messageId}")
    suspend fun getMessageById(@Path(value = "messageId") messageId: String): ChatMessage

}
