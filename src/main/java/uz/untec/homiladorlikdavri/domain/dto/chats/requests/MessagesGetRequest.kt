/*
 * Immutable request values: roomId, page, pageSize and a nullable topMessageDate that defaults to
 * null.
 */
package uz.untec.homiladorlikdavri.domain.dto.chats.requests

data class MessagesGetRequest(
    val topMessageDate: Long? = null,
    val page: Int = 0,
    val pageSize: Int = 0,
    val roomId:String = ""
)
