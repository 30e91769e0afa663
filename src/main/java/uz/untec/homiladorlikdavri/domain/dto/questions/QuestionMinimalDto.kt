/*
 * Holds a question's flat fields, each with a default so it can be built without arguments; only
 * views is read-only.
 */
package uz.untec.homiladorlikdavri.domain.dto.questions

data class QuestionMinimalDto (
    var id: String = "",
    var questionText: String = "",
    var closed: Boolean = false,
    var blocked: Boolean = false,
    var typeId: String = "",
    var photoId: String? = null,
    var thumbnail: String? = null,
    var date: Long = 0,
    var answer: Int = 0,
    val views: Int = 0,
    var reportsCount: Int?=0,
    var reporterUsers: List<String>? = emptyList()
    )
