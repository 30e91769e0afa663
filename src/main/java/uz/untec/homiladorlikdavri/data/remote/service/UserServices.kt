/*
 * Declares the Retrofit HTTP API for user lookup, login and registration, device and status
 * checks, rating pages, support tasks and FCM token upload. Each suspend method maps to one
 * endpoint relative to the base URL that AppServiceGenerator supplies. Callers get an
 * implementation through get(), which points the shared AppServiceGenerator at ServerAddress.rest
 * before asking it for the Retrofit instance. That generator state is therefore shared with any
 * other service that uses it. Methods typed Response<...> return the raw HTTP response, while the
 * others return the decoded body directly and throw on a non-2xx status.
 */
package uz.untec.homiladorlikdavri.data.remote.service

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskUserSupport
import uz.untec.homiladorlikdavri.domain.dto.users.AddFcmTokenRequest
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserLoginDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserStatusDto
import uz.untec.homiladorlikdavri.domain.dto.users.requests.CheckDeviceByIdRequest
import uz.untec.homiladorlikdavri.domain.dto.users.requests.UserCheckRequest
import uz.untec.homiladorlikdavri.domain.dto.users.requests.UserFindRequest
import uz.untec.homiladorlikdavri.domain.dto.users.requests.UserInfoUpdateRequest
import uz.untec.homiladorlikdavri.domain.dto.users.requests.UserLoginRequest
import uz.untec.homiladorlikdavri.domain.dto.users.requests.UserRegistrationRequest

interface UserServices {

    /**
     * Returns Response, so the caller checks the status code rather than catching an
     * HttpException; it carries the auth_ignore header, as login and registration do.
     */
    @Headers("auth_ignore: true")
    @POST("user/find")
    suspend fun findUserByName(
        @Body userFindRequest: UserFindRequest
    ): Response<UserMinimalDto>

    /**
     * Takes the same request body as findUserByName but uses a different path, and throws
     * HttpException on a non-2xx status instead of returning it.
     */
    @POST("user/find/info")
    suspend fun findUserByNameInfo(
        @Body userFindRequest: UserFindRequest
    ): UserInfoDto

    @POST("user/check")
    suspend fun checkUser(
        @Body userCheckRequest: UserCheckRequest
    ):Response<Void>


    /**
     * userId fills the path segment, so this differs from checkMyStatus, which calls the same path
     * without an id and without auth_ignore.
     */
    @GET("user/check/{userId}")
    @Headers("auth_ignore: true")
    suspend fun checkUserStatus(
        @Path("userId") userId: String
    ):UserStatusDto


    @GET("user/check")
    suspend fun checkMyStatus(
    ):UserStatusDto


    @Headers("auth_ignore: true")
    @POST("user/login")
    suspend fun loginUser(
        @Body userLogin: UserLoginRequest
    ): UserLoginDto

    @Headers("auth_ignore: true")
    @POST("devices/check/get")
    suspend fun checkDevice(
        @Body deviceByIdRequest: CheckDeviceByIdRequest
    ): UserStatusDto

    @POST("user/registration")
    @Headers("auth_ignore: true")
    suspend fun registerUser(
        @Body user: UserRegistrationRequest
    ): UserLoginDto

    @GET("user/iam")
    suspend fun getAuthTestMessage(): UserMinimalDto

    @GET("user/info/{userId}")
    suspend fun getUserInfo(
        @Path("userId") userId:String
    ): UserInfoDto

    @POST("user/info")
    suspend fun updateUserInfo(
        @Body userInfoUpdateRequest: UserInfoUpdateRequest
    ): UserInfoDto

    /**
     * page goes straight into the path, so page 2 requests user/rating/2.
     */
    @GET("user/rating/{page}")
    suspend fun getRatingUsers(
        @Path("page") page:Int
    ): List<UserMinimalDto>

    @GET("user/monthrating/{page}")
    suspend fun getMonthRatingUsers(
        @Path("page") page:Int
    ): List<UserMinimalDto>


    @POST("admintask/support")
    suspend fun createSupportTask(
        @Body adminTaskUserSupport: AdminTaskUserSupport
    ): Response<Void>

    /**
     * Takes the same body as createSupportTask but uses the anonim path with auth_ignore; with
     * Response<Void>, only the status code shows whether the call succeeded.
     */
    @Headers("auth_ignore: true")
    @POST("admintask/support/anonim")
    suspend fun createAnonimSupportTask(
        @Body adminTaskUserSupport: AdminTaskUserSupport
    ): Response<Void>

    @POST("user/fcm")
    suspend fun addFcmToken(
        @Body addFcmTokenRequest: AddFcmTokenRequest
    ): Response<Void>

    companion object {

        fun get(): UserServices {
            // The cached instance must be cleared before endpoint is reassigned, because after
            // that assignment the comparison would always be equal and a Retrofit built for
            // another endpoint would be reused.
            AppServiceGenerator.apply {
                // Drop the cached Retrofit instance when switching to a different endpoint
                if (endpoint != ServerAddress.rest) retrofit = null
                endpoint = ServerAddress.rest
            }
            // create() builds a new proxy on every call to get().
            return AppServiceGenerator.getRetrofitInstance().create(UserServices::class.java)
        }
    }

}
