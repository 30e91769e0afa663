/*
 * Immutable pairing of a UserChat with a partner UserMinimalDto; neither property has a default,
 * so both must be passed.
 */
package uz.untec.homiladorlikdavri.domain.dto.chats

import uz.untec.homiladorlikdavri.domain.dto.users.UserChat
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

data class ChatDto(
    val userChat: UserChat,
    val partner: UserMinimalDto
)
