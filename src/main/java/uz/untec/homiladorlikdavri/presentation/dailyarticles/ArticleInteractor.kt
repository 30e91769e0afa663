/*
 * Suspend contract behind the article screens. It covers fetching a first page and further pages
 * of articles and of a given article's comments, posting an article or a comment, removing an
 * article, and reading locally stored articles.
 */
package uz.untec.homiladorlikdavri.presentation.dailyarticles

import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.domain.dto.articles.CommentDto

interface ArticleInteractor {
    suspend fun getLastArticles(): List<ArticleDto>
    suspend fun getMoreArticles(): List<ArticleDto>
    /**
     * The defaults let a caller post with only the text; country falls back to "uz".
     */
    suspend fun toArticle(
        articleText: String = "",
        country: String = "uz",
        language: String = "",
        photoID: String? = null,
        typeId: String? = null,
        themeText: String? = null
    ): String

    suspend fun getLastComments(articleId: String): List<CommentDto>
    suspend fun getMoreComments(articleId: String): List<CommentDto>
    suspend fun toComment(articleId: String = "", bodyComment: String): CommentDto

    suspend fun removeArticle(articleId: String): String
    suspend fun getLocalArticles(): List<ArticleDto>
}
