/*
 * Mutable answer fields where only id and bodyAnswer are required; the rest default to zero, false
 * or null.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions

data class AnswerMinimalDto (
    var id: String,
    var bodyAnswer: String,
    var stateTrustiness: Int = 0,
    var likes: Long = 0,
    var date: Long = 0,
    var replyAnswerId: String? = null,
    var isDoctorConfirm: Boolean = false,
)
