/*
 * Declares the suspend contract for reading articles and their comments and for posting new ones,
 * with separate last and more fetches for each.
 */
package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.articles.CommentDto

interface ArticlesRepository {
    
    suspend fun getLastArticle(): ArticleMinimalDto

    suspend fun getMoreComments(articleId: String): List<CommentDto>

    suspend fun getLastComments(articleId: String): List<CommentDto>

    /**
     * articleId defaults to an empty string, so callers may pass only the comment text.
     */
    suspend fun toComment(articleId: String = "", bodyComment: String): CommentDto

    suspend fun getMoreArticles(type: String): List<ArticleDto>

    suspend fun getLastArticles(type: String): List<ArticleDto>

    /**
     * Only the text, country and language are non-null, and country defaults to "uz".
     */
    suspend fun toArticle(
        articleText: String = "",
        country: String = "uz",
        language: String = "",
        photoID: String? = null,
        typeId: String? = null,
        themeText: String? = null
    ): String

    suspend fun getLocalArticles(): List<ArticleDto>
}
