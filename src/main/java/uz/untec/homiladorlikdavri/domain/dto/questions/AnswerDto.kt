/*
 * Joins an AnswerMinimalDto with its author; isLiked and replyAnswer sit in the body, so equals,
 * hashCode, copy and toString ignore them.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions

import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

data class AnswerDto (val answer: AnswerMinimalDto,
                      val author: UserMinimalDto,) {
    var isLiked: Boolean = false
    var replyAnswer: AnswerDto? = null
}
