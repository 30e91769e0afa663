/*
 * Immutable article-list query; unless overridden, it asks for page 0 of 20 articles in "uz".
 */
package uz.untec.homiladorlikdavri.domain.dto.articles.request

data class GetArticlesRequest(
    val topArticleDate: Long? = null,
    val page: Int = 0,
    val pageSize: Int = 20,
    val lang: String = "uz",
    val typeId: String? = null
)
