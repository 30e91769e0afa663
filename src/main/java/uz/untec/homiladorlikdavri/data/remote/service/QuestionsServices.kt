/*
 * Declares the Retrofit endpoints for the question and answer feature. These cover asking,
 * listing, favoriting, reporting and removing questions, reading subscribed ones, posting, liking
 * and removing answers, and server time and limit queries. get() clears
 * AppServiceGenerator.retrofit when the shared endpoint differs from ServerAddress.rest, sets the
 * endpoint and creates a new proxy, sharing one cached instance with the other non-admin services.
 * List queries carry their filter as a QuestionGetRequest or AnswerGetRequest body, and Retrofit
 * allows a body only on methods such as POST. DTO-typed calls throw on an HTTP error, while
 * Response-typed ones leave the status check to the caller.
 */
package uz.untec.homiladorlikdavri.data.remote.service

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.domain.dto.dailylimits.DailyLimitDto
import uz.untec.homiladorlikdavri.domain.dto.preferences.TimeResponse
import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.MyQuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.questions.SubsribedQuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.requests.AddAnswerRequest
import uz.untec.homiladorlikdavri.domain.dto.questions.requests.AnswerGetRequest
import uz.untec.homiladorlikdavri.domain.dto.questions.requests.AskQuestionRequest
import uz.untec.homiladorlikdavri.domain.dto.questions.requests.QuestionGetRequest

interface QuestionsServices {

    companion object {
        fun get(): QuestionsServices {
            // Drop the cached Retrofit instance when it was built for another base URL
            if (AppServiceGenerator.endpoint != ServerAddress.rest) {
                AppServiceGenerator.retrofit = null
            }
            AppServiceGenerator.endpoint = ServerAddress.rest
            return AppServiceGenerator.getRetrofitInstance().create(QuestionsServices::class.java)
        }
    }

    //  Questions
    @POST("question/{questionId}/remove")
    suspend fun removeQuestion(@Path(value = "questionId") questionId: String): Response<Void>

    /**
     * A POST with only a path id and no body. The reply is a single MyQuestionDto rather than a
     * list.
     */
    @POST("question/my/get/{questionId}")
    suspend fun getOneMyUserQuestion(@Path(value = "questionId") questionId: String): MyQuestionDto


    @POST("question")
    suspend fun askQuestion(@Body askQuestionRequest: AskQuestionRequest): Response<Void>

    @POST("question/get")
    suspend fun getQuestions(@Body questionGetRequest: QuestionGetRequest): List<QuestionDto>

    /**
     * The same QuestionGetRequest shape drives the general, own, favorite and subscribed lists.
     * Only the path and the returned DTO type differ.
     */
    @POST("question/my/get")
    suspend fun getMyQuestions(@Body questionGetRequest: QuestionGetRequest): List<MyQuestionDto>

    @POST("question/favorite/get")
    suspend fun getFavoriteQuestions(@Body questionGetRequest: QuestionGetRequest): List<QuestionDto>

    @POST("question/subscribed/get")
    suspend fun getMySubscribedQuestions(@Body questionGetRequest: QuestionGetRequest): List<SubsribedQuestionDto>


    @POST("question/{questionId}/favorite")
    suspend fun addToFavoriteQuestion(@Path(value = "questionId") questionId: String): Response<Void>

    @POST("question/{questionId}/unfavorite")
    suspend fun removeFromFavoriteQuestion(@Path(value = "questionId") questionId: String): Response<Void>

    /**
     * Reporting uses GET and, unlike the other question actions, returns a QuestionMinimalDto
     * body, so an HTTP error throws here.
     */
    @GET("question/reportspam/{questionId}")
    suspend fun reportToSpamQuestion(@Path(value = "questionId") questionId: String): QuestionMinimalDto

    /**
     * Retrofit fills the userId path segment and serializes the request as the body in the same
     * call, so the parameter order does not affect the URL.
     */
    @POST("question/{userId}/get")
    suspend fun getUserQuestions(
        @Body questionGetRequest: QuestionGetRequest,
        @Path(value = "userId") userId: String
    ): List<QuestionMinimalDto>

    // Answers
    @POST("answer/get")
    suspend fun getAnswer(@Body answerGetRequest: AnswerGetRequest): List<AnswerDto>

    /**
     * Returns an AnswerDto parsed from the reply, whereas askQuestion returns only a Response
     * status.
     */
    @POST("answer")
    suspend fun addAnswer(@Body addAnswerRequest: AddAnswerRequest): AnswerDto

    @POST("answer/{answerId}/remove")
    suspend fun removeAnswer(@Path(value = "answerId") answerId: String): Response<Void>

    @POST("answer/{answerId}/like")
    suspend fun likeAnswer(@Path(value = "answerId") answerId: String): Response<Void>

    /**
     * Like and unlike are separate routes with the answer id encoded into the path, and both
     * return only a status.
     */
    @POST("answer/{answerId}/unlike")
    suspend fun unlikeAnswer(@Path(value = "answerId") answerId: String): Response<Void>

    @GET("answer/{answerId}")
    suspend fun getOneAnswer(@Path(value = "answerId") answerId: String): AnswerDto

    //  Limits
    @GET("preference/limits")
    @Headers("auth_ignore: true")
    suspend fun getLimits(): Response<Void>


    /**
     * The reply is parsed into TimeResponse and sent with auth_ignore, like the limits call above
     * it, so an HTTP error throws rather than returning null.
     */
    @GET("preference/timemilis")
    @Headers("auth_ignore: true")
    suspend fun getTimemilis(): TimeResponse

    // DAILY LIMITS
    @GET("question/limits")
    suspend fun getDailyLimits(): Response<DailyLimitDto>


}
