/*
 * Immutable comment query; topCommentDate and the paging fields default to null when omitted.
 */
package uz.untec.homiladorlikdavri.domain.dto.articles.request

data class CommentGetRequest(
    val articleId: String = "",
    val topCommentDate: Long? = null,
    val page: Int? = null,
    val pageSize: Int? = null
)
