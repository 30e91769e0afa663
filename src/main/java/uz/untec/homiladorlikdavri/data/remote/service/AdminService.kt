/*
 * Declares the Retrofit endpoints for admin actions on users, tasks and articles. Each one is a
 * suspend call, so it must run inside a coroutine. The companion get() points the shared
 * AppServiceGenerator endpoint at ServerAddress.rest and builds the proxy from the admin-specific
 * Retrofit instance. Unlike the other service factories, it does not clear the cached retrofit
 * field first. Calls typed with a DTO return the parsed body and throw on an HTTP error.
 * Response<Void> calls hand back the raw response, so the caller checks the status itself.
 */
package uz.untec.homiladorlikdavri.data.remote.service

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskCompleteRequest
import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskDto
import uz.untec.homiladorlikdavri.domain.dto.users.AdminLoginAsUserRequest
import uz.untec.homiladorlikdavri.domain.dto.users.ChangeUserNicknameRequest
import uz.untec.homiladorlikdavri.domain.dto.users.ChangeUserNicknameResponse
import uz.untec.homiladorlikdavri.domain.dto.users.User
import uz.untec.homiladorlikdavri.domain.dto.users.UserIdAndPasswordResponse

interface AdminService {

    companion object {
        /**
         * Retrofit creates a new proxy on every call, so callers that keep the result avoid
         * repeating the endpoint assignment.
         */
        fun get(): AdminService {
            AppServiceGenerator.endpoint = ServerAddress.rest
            return AppServiceGenerator.getRetrofitInstanceForAdmin().create(AdminService::class.java)
        }
    }

    /**
     * The reply is parsed into UserIdAndPasswordResponse, so a non-2xx status throws instead of
     * returning.
     */
    @POST("user/admin/login/get")
    suspend fun adminGetUserPasswordByNickName(@Body adminLoginAsUserRequest: AdminLoginAsUserRequest): UserIdAndPasswordResponse

    @POST("admintask/closetask")
    suspend fun closeTask(@Body adminTaskCompleteRequest: AdminTaskCompleteRequest): Response<Void>

    /**
     * The Int goes straight into the path, so a typeId of 3 requests admintask/3.
     */
    @GET("admintask/{typeId}")
    suspend fun getAdminTasks(@Path(value = "typeId") value: Int): List<AdminTaskDto>

    @GET("user/admin/{userId}/full")
    suspend fun getFullUserInfoById(@Path(value = "userId") userId: String): User

    /**
     * Retrofit URL-encodes userId into the path, so an id containing a slash stays one segment.
     * The same holds for the other user routes here.
     */
    @POST("user/block/{userId}")
    suspend fun blockUser(@Path(value = "userId") userId: String): Response<Void>

    @POST("user/unblock/{userId}")
    suspend fun unBlockUser(@Path(value = "userId") userId: String): Response<Void>

    @POST("user/hardblock/{userId}")
    suspend fun hardBlockUser(@Path(value = "userId") userId: String): Response<Void>

    @POST("admin/user/nickname")
    suspend fun changeNickName(@Body changeUserNicknameRequest: ChangeUserNicknameRequest): ChangeUserNicknameResponse

    @POST("daily/article/{articleId}/remove")
    suspend fun removeArticle(@Path(value = "articleId") articleId: String): Response<Void>

    @POST("user/admin/{userId}/helper")
    suspend fun makeHelper(@Path(value = "userId") userId: String): Response<Void>
}
