/*
 * Query for a question's answers; topAnswerDate, page and pageSize all default to null.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions.requests

data class AnswerGetRequest(
    val questionId: String = "",
    val topAnswerDate: Long? = null,
    val page: Int? = null,
    val pageSize: Int? = null,
)
