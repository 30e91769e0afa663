/*
 * Fetches articles and comments from the remote service page by page, stores fetched article pages
 * in the local database, and posts new articles and comments. Paging state lives in instance
 * fields. getLastArticles and getLastComments reset the page counter and record the date of the
 * first item. getMoreArticles and getMoreComments advance the counter and send that date, so a
 * "last" call must come before any "more" call on the same instance. Every remote call is wrapped
 * in retryIO, and getLocalArticles reads back the stored rows.
 */
package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.dao.ArticleDao
import uz.untec.homiladorlikdavri.data.local.entity.Article
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.service.ArticleServices
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.articles.CommentDto
import uz.untec.homiladorlikdavri.domain.dto.articles.request.AddArticleRequest
import uz.untec.homiladorlikdavri.domain.dto.articles.request.AddCommentRequest
import uz.untec.homiladorlikdavri.domain.dto.articles.request.CommentGetRequest
import uz.untec.homiladorlikdavri.domain.dto.articles.request.GetArticlesRequest
import uz.untec.homiladorlikdavri.util.retryIO

class ArticlesRepositoryImpl(
    private val articleService: ArticleServices = ArticleServices.get(),
    private val articleDao: ArticleDao = LocalDatabase.instanceDatabase.articleDao(),
):ArticlesRepository {

    /**
     * Zero-based article page index: the first page is 0, and after two getMoreArticles calls it
     * is 2.
     */
    private var pageCount = 0
    // Date of the newest article from the first page, used to keep later pages consistent
    private var topArticleDate : Long? = null
  override suspend fun getLastArticles(type: String): List<ArticleDto> {
        pageCount =0
        // The first page is requested with a null date, so it has no anchor and starts from
        // whatever is newest.
        val articles = retryIO { articleService.getArticles(
            GetArticlesRequest(null,
                pageCount, PAGE_SIZE, Preferences.language, type
            )
        )}
        // The table is cleared only after the fetch returns, and before the insert, so the cache
        // then holds just this first page.
        articleDao.clearAll()
      articleDao.insertAll(articles.map {
          Article(
              it.article.id,
              it.article.date,
              it.article.articleText,
              it.article.comments,
              it.article.views,
              it.article.photoID,
              it.article.thumbnail,
              it.article.themeText
          )
      })
      // On an empty result topArticleDate keeps its previous value.
      if(articles.isNotEmpty()){
          topArticleDate = articles.get(0).article.date
      }
        return articles
    }

  override suspend fun getMoreArticles(type: String): List<ArticleDto> {
      // The counter is advanced before the request is sent.
      pageCount++
      val articles = retryIO { articleService.getArticles(
          GetArticlesRequest(topArticleDate,
              pageCount, PAGE_SIZE, Preferences.language, type
              )
      )}
      // Rows are appended without clearing, so the cache grows with every page loaded since the
      // last getLastArticles.
      articleDao.insertAll(articles.map {
          Article(
              it.article.id,
              it.article.date,
              it.article.articleText,
              it.article.comments,
              it.article.views,
              it.article.photoID,
              it.article.thumbnail,
              it.article.themeText
          )
      })
      return articles
    }

  override suspend fun toArticle(
      articleText: String,
      country: String, language: String,
      photoID: String?,
      typeId:String?,
      themeText: String?
  ): String {
      val response = retryIO { articleService.addArticle(
          AddArticleRequest(
              articleText,
              country,
              language,
              photoID,
              typeId,
              themeText
          )
      )}
      // Success is reported as a status string built from response.isSuccessful rather than as a
      // boolean.
      return if(response.isSuccessful) "sucsess" else "fail"
    }



    /**
     * Comment paging state is not keyed by articleId, so one instance tracks a single article's
     * comments at a time, and getLastComments resets it.
     */
    private var commentPageCount = 0
    private var topCommentDate:Long? = null
  override suspend fun getLastComments(articleId: String): List<CommentDto> {
      commentPageCount = 0
      // Comment pages use a literal size of 20 instead of PAGE_SIZE, and the first page sends a
      // null date just as articles do.
      val response = retryIO { articleService.getComment(
          CommentGetRequest(
              articleId,null,
              commentPageCount,
              20
          )
      )}
      if(response.isNotEmpty()){
          topCommentDate = response.get(0).comment.date
      }
        return response
    }

  override suspend fun getMoreComments(articleId: String): List<CommentDto> {
      commentPageCount = commentPageCount.inc()

      return retryIO { articleService.getComment(
          CommentGetRequest(
              articleId,
              topCommentDate,
              commentPageCount,
              20
          )
      )}
  }

  override suspend fun toComment(articleId: String, bodyComment: String): CommentDto {
      return retryIO { articleService.addComment(
          AddCommentRequest(articleId, bodyComment)
      ) }
    }

  override suspend fun getLastArticle(): ArticleMinimalDto {
        return retryIO { articleService.getLastArticle() }
    }

  override suspend fun getLocalArticles(): List<ArticleDto> {
        // Stored rows are wrapped into ArticleDto with null as the second argument.
        return articleDao.getAll().map {
            ArticleDto(
                it, null
            )
        }
    }
  companion object{
      /**
       * Article pages hold six items each, for both the first and the following pages.
       */
      const val PAGE_SIZE = 6
  }
}
