/*
 * Comment record in which only bodyComment lacks a default, so callers must always supply it.
 */
package uz.untec.homiladorlikdavri.domain.dto.articles

data class CommentMinimalDto(
    var id: String = "",
    var bodyComment: String,
    var likes: Long = 0,
    var date: Long = 0
)
