/*
 * Immutable counts that default to zero; intervalQuestions can also be null, though it defaults to
 * zero.
 */
package uz.untec.homiladorlikdavri.domain.dto.dailylimits

data class DailyLimitDto(
    val possiblyQuestionsCount: Long = 0,
    val possiblyPhotoQuestionCount: Long = 0,
    val intervalQuestions: Long? = 0
)
