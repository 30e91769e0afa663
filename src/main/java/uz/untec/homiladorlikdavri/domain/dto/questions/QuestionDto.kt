/*
 * Pairs a question's minimal data with its optional author and a nullable, reassignable new-answer
 * count.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions

import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

data class QuestionDto(
    val question: QuestionMinimalDto,
    val author: UserMinimalDto?,
    var newAnswerCount: Int?

    )
