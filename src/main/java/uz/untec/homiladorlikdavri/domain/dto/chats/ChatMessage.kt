/*
 * Chat message whose properties are all mutable and defaulted, so it can be built with no
 * arguments.
 */
package uz.untec.homiladorlikdavri.domain.dto.chats

data class ChatMessage(
    var id:String="",
    var roomId:String = "",
    var date: Long = 0,
    var message: String = "",
    var writerId: String = "",
    var toUserId: String ="",
    var thumbnail: String? =null,
    var photoID: String? = null,
)
