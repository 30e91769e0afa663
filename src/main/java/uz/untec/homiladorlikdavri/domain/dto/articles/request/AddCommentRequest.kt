/*
 * Comment payload: bodyComment has no default, so every construction must supply it.
 */
package uz.untec.homiladorlikdavri.domain.dto.articles.request

data class AddCommentRequest(
    var articleId: String = "",
    var bodyComment: String,
)
