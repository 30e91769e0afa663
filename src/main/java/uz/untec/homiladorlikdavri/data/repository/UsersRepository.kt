/*
 * Declares the suspend contract for account and profile data: login and registration, name and
 * device checks, support requests, push-token upload, profile reads and updates, user lookups by
 * id or name, and rating lists. All methods suspend, and no behaviour is defined here.
 */
package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserLoginDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserStatusDto
import uz.untec.homiladorlikdavri.domain.dto.users.requests.UserRegistrationRequest

interface UsersRepository {

    /**
     * login and registerUser both return UserLoginDto, so either entry path gives the caller the
     * same result type.
     */
    suspend fun login(
        email: String,
        uid: String,
        deviceId: String,
        deviceModel: String
    ): UserLoginDto

    suspend fun checkUser(
        text: String,
        checkUserId: String
    ): String

    suspend fun registerUser(
        userRegisterRequest: UserRegistrationRequest
    ): UserLoginDto

    suspend fun checkUserNameIsAvailable(userName: String): Boolean

    suspend fun createSupportTask(text: String): Boolean

    suspend fun sendFcmToken(fcmToken: String): Boolean

    /**
     * Every parameter defaults to null, and implementations keep these defaults because an
     * override may not restate them. A caller names only the fields it passes:
     * updateMyUserInfo(week = 12) leaves the other twelve arguments null.
     */
    suspend fun updateMyUserInfo(
        nickName: String? = null,
        week: Int? = null,
        region: String? = null,
        avatar: String? = null,
        age: Int? = null,
        fullName: String? = null,
        extraInfo: String? = null,
        address: String? = null,
        childCount: Int? = null,
        childBoys: Int? = null,
        bornDate: Long? = null,
        deviceId: String? = null,
        deviceModel: String? = null,
    ): UserInfoDto

    suspend fun checkDeviceStatus(androidId: String): UserStatusDto

    suspend fun checkMyStatus(): UserStatusDto

    suspend fun getMyUserInfo(): UserInfoDto

    suspend fun getMyUserMinimalDto(): UserMinimalDto

    suspend fun getUserByName(userName: String): UserMinimalDto

    suspend fun getUserById(userId: String): UserStatusDto

    suspend fun getUserInfoDto(userId: String): UserInfoDto

    suspend fun getRatingUsers(): List<UserMinimalDto>

    suspend fun getMonthRatingUsers(): List<UserMinimalDto>

    suspend fun getUserInfoByName(userName: String): UserInfoDto
}
