/*
 * Holds the fields for posting an answer to a question; replyAnswerId defaults to null.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions.requests

data class AddAnswerRequest (
    var questionId: String = "",
    var bodyAnswer: String = "",
    var replyAnswerId: String? = null
)
