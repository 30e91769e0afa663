/*
 * Implements ArticleInteractor by forwarding each call to one of two repositories created lazily
 * on first use. Reading and posting articles and comments go to ArticlesRepositoryImpl. Only
 * article removal goes to AdminTaskRepositoryImpl. Each interactor instance holds its own pair of
 * repositories.
 */
package uz.untec.homiladorlikdavri.presentation.dailyarticles

import uz.untec.homiladorlikdavri.data.repository.AdminTaskRepository
import uz.untec.homiladorlikdavri.data.repository.ArticlesRepository
import uz.untec.homiladorlikdavri.data.repository.AdminTaskRepositoryImpl
import uz.untec.homiladorlikdavri.data.repository.ArticlesRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.domain.dto.articles.CommentDto

class ArticleInteractorImpl : ArticleInteractor {
    val articleRepository: ArticlesRepository by lazy { ArticlesRepositoryImpl() }
    val adminTaskRepository: AdminTaskRepository by lazy { AdminTaskRepositoryImpl() }

    /**
     * Both article fetches always pass the "all" filter, so callers cannot narrow the list through
     * this interactor.
     */
    override suspend fun getLastArticles(): List<ArticleDto> = articleRepository.getLastArticles("all")
    override suspend fun getMoreArticles(): List<ArticleDto> = articleRepository.getMoreArticles("all")
    /**
     * The override declares no defaults; Kotlin applies the interface's defaults when the call is
     * made through ArticleInteractor.
     */
    override suspend fun toArticle(
        articleText: String,
        country: String,
        language: String,
        photoID: String?,
        typeId: String?,
        themeText: String?
    ): String = articleRepository.toArticle(articleText, country, language, photoID, typeId, themeText)

    override suspend fun getLastComments(articleId: String): List<CommentDto> = articleRepository.getLastComments(articleId)
    override suspend fun getMoreComments(articleId: String): List<CommentDto> = articleRepository.getMoreComments(articleId)
    override suspend fun toComment(articleId: String, bodyComment: String): CommentDto = articleRepository.toComment(articleId, bodyComment)
    /**
     * Removal returns whatever String the admin repository returns, unchanged.
     */
    override suspend fun removeArticle(articleId: String): String = adminTaskRepository.removeArticle(articleId)
    override suspend fun getLocalArticles(): List<ArticleDto> = articleRepository.getLocalArticles()
}
