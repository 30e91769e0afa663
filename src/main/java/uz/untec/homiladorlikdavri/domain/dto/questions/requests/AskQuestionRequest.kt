/*
 * Fields for asking a question; lang defaults to "uz" and photoId defaults to null.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions.requests

data class AskQuestionRequest(
    var questionText: String = "",
    var lang: String = "uz",
    var typeId: String = "",
    var photoId: String? = null,
)
