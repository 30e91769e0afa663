/*
 * Pairs a question with a user, plus a date and a new-event count, both defaulting to zero.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions

import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

data class SubsribedQuestionDto (
    val question: QuestionMinimalDto,
    val user: UserMinimalDto,
    var date: Long = 0,
    var newEventCount: Int = 0
)
