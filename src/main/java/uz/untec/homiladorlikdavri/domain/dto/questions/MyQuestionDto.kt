/*
 * Pairs a QuestionMinimalDto with a mutable date and newEventCount, both starting at zero.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions

data class MyQuestionDto(val question: QuestionMinimalDto,
                         var date: Long = 0,
                         var newEventCount: Int = 0)
