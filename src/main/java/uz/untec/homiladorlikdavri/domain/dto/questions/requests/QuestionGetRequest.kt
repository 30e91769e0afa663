/*
 * Question list query that defaults to page 1 with 20 items per page, and no typeId.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions.requests

data class QuestionGetRequest(
    val topQuestionDate: Long? = null,
    val page: Int = 1,
    val pageSize: Int = 20,
    val typeId: String? = null,
)
