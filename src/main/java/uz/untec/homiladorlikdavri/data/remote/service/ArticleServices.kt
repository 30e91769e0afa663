/*
 * Declares the Retrofit endpoints for daily articles and their comments: fetching, posting,
 * removing, liking and reading the latest article. get() clears AppServiceGenerator.retrofit when
 * the shared endpoint points elsewhere, then sets the endpoint to ServerAddress.rest and builds
 * the proxy. This way the non-admin factories share one cached instance. Two calls send the
 * auth_ignore header and the rest go out without it. DTO-typed calls throw on an HTTP error, while
 * Response<Void> ones return the response for the caller to check.
 */
package uz.untec.homiladorlikdavri.data.remote.service

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.articles.CommentDto
import uz.untec.homiladorlikdavri.domain.dto.articles.request.AddArticleRequest
import uz.untec.homiladorlikdavri.domain.dto.articles.request.AddCommentRequest
import uz.untec.homiladorlikdavri.domain.dto.articles.request.CommentGetRequest
import uz.untec.homiladorlikdavri.domain.dto.articles.request.GetArticlesRequest

interface ArticleServices {

    companion object {
        fun get(): ArticleServices {
            // Drop the cached Retrofit instance when it was built for another base URL
            if (AppServiceGenerator.endpoint != ServerAddress.rest) {
                AppServiceGenerator.retrofit = null
            }
            AppServiceGenerator.endpoint = ServerAddress.rest
            // Both steps above run before this call, so getRetrofitInstance() is reached with the
            // cache already cleared when needed and with the endpoint current.
            return AppServiceGenerator.getRetrofitInstance().create(ArticleServices::class.java)
        }
    }

    @POST("daily/article/get")
    @Headers("auth_ignore: true")
    suspend fun getArticles(@Body getArticlesRequest: GetArticlesRequest): List<ArticleDto>


    @POST("daily/comment/get")
    suspend fun getComment(@Body commentGetRequest: CommentGetRequest): List<CommentDto>

    /**
     * Returns a CommentDto parsed from the reply rather than a bare status.
     */
    @POST("daily/comment")
    suspend fun addComment(@Body addCommentRequest: AddCommentRequest): CommentDto

    @POST("daily/article")
    suspend fun addArticle(@Body addArticleRequest: AddArticleRequest): Response<Void>

    @POST("daily/comment/{commentId}/remove")
    suspend fun removeComment(@Path(value = "commentId") commentId: String): Response<Void>

    @POST("daily/comment/{commentId}/like")
    suspend fun likeComment(@Path(value = "commentId") commentId: String): Response<Void>

    @POST("daily/comment/{commentId}/unlike")
    suspend fun unlikeComment(@Path(value = "commentId") commentId: String): Response<Void>

    /**
     * The lang default is read from Preferences.language at each call, not once, so a language
     * change applies to the next request. A value of ru gives daily/lastdate/ru.
     */
    @GET("daily/lastdate/{lang}")
    @Headers("auth_ignore: true")
    suspend fun getLastArticle(
        @Path(value = "lang") lang: String = Preferences.language
    ): ArticleMinimalDto

}
