/*
 * Implements UsersRepository by forwarding each call to the remote UserServices, with every method
 * body wrapped in retryIO. Most methods return the service's DTO as is. A few instead reduce the
 * raw response to a Boolean or a string based on its success flag, or throw when the body is
 * missing. Two methods read Preferences: getMyUserInfo takes the stored user id, and
 * createSupportTask picks an endpoint from the stored password, so those values must be in place
 * before the calls.
 */
package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.service.UserServices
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
import uz.untec.homiladorlikdavri.util.retryIO

/**
 * The default argument takes the service from UserServices.get(); passing another UserServices
 * instance redirects every remote call below.
 */
class UsersRepositoryImpl(private val userService: UserServices = UserServices.get()) : UsersRepository {


    override suspend fun getUserInfoDto(userId: String): UserInfoDto = retryIO {
        userService.getUserInfo(userId)
    }

    override suspend fun getMyUserMinimalDto(): UserMinimalDto = retryIO {
        userService.getAuthTestMessage()
    }

    override suspend fun getUserById(userId: String): UserStatusDto = retryIO {
        userService.checkUserStatus(userId)
    }

    /**
     * Every argument is nullable and copied unchanged into the update request, so which fields the
     * server leaves untouched for null depends on the service.
     */
    override suspend fun updateMyUserInfo(
        nickName: String?,
        week: Int?,
        region: String?,
        avatar: String?,
        age: Int?,
        fullName: String?,
        extraInfo: String?,
        address: String?,
        childCount: Int?,
        childBoys: Int?,
        bornDate: Long?,
        deviceId: String?,
        deviceModel: String?
    ): UserInfoDto = retryIO {
        userService.updateUserInfo(
            UserInfoUpdateRequest(
                nickName = nickName,
                week = week,
                region = region,
                avatar = avatar,
                age = age,
                fullName = fullName,
                extraInfo = extraInfo,
                address = address,
                childCount = childCount,
                childBoys = childBoys,
                bornDate = bornDate,
                deviceId = deviceId,
                deviceModel = deviceModel
            )
        )
    }

    override suspend fun getRatingUsers(): List<UserMinimalDto> = retryIO {
        // The argument is fixed at 0 here and in getMonthRatingUsers, so callers cannot request
        // any other value.
        userService.getRatingUsers(0)
    }

    override suspend fun getMonthRatingUsers(): List<UserMinimalDto> = retryIO {
        userService.getMonthRatingUsers(0)
    }

    override suspend fun getMyUserInfo(): UserInfoDto = retryIO {
        // This uses the same endpoint as getUserInfoDto, but the id is read from Preferences when
        // the call runs, so it reflects whatever id is stored at that moment.
        userService.getUserInfo(Preferences.myUserId)
    }

    override suspend fun getUserByName(userName: String): UserMinimalDto = retryIO {
        // When the response has no body, an IllegalStateException is thrown inside retryIO instead
        // of returning null.
        userService.findUserByName(UserFindRequest(userName)).body() ?: throw IllegalStateException()
    }

    override suspend fun getUserInfoByName(userName: String): UserInfoDto = retryIO {
        userService.findUserByNameInfo(UserFindRequest(userName))
    }

    override suspend fun checkMyStatus(): UserStatusDto = retryIO {
        userService.checkMyStatus()
    }

    override suspend fun checkUser(text: String, checkUserId: String): String = retryIO {
        userService.checkUser(
            UserCheckRequest(
                text,
                checkUserId
            )
        ).takeIf { it.isSuccessful }?.let { "sucsess" } ?: "fail"
    }

    override suspend fun checkDeviceStatus(androidId: String): UserStatusDto = retryIO {
        userService.checkDevice(CheckDeviceByIdRequest(androidId))
    }

    override suspend fun checkUserNameIsAvailable(userName: String): Boolean = retryIO {
        // Any unsuccessful lookup response, whatever its cause, yields true, so a name counts as
        // available whenever the search does not succeed.
        userService.findUserByName(UserFindRequest(userName)).isSuccessful.not()
    }

    override suspend fun login(
        email: String,
        uid: String,
        deviceId: String,
        deviceModel: String
    ): UserLoginDto = retryIO {
        userService.loginUser(
            UserLoginRequest(
                uid = uid,
                email = email,
                deviceId = deviceId,
                deviceModel = deviceModel
            )
        )
    }

    override suspend fun sendFcmToken(fcmToken: String): Boolean = retryIO {
        // Only the success flag is returned; any response body is ignored.
        userService.addFcmToken(AddFcmTokenRequest(fcmToken)).isSuccessful
    }

    override suspend fun registerUser(userRegisterRequest: UserRegistrationRequest): UserLoginDto =
        retryIO {
            userService.registerUser(userRegisterRequest)
        }

    override suspend fun createSupportTask(text: String): Boolean = retryIO {
        // A null or empty stored password sends the text to the anonymous support endpoint; any
        // other password uses the regular one, and both return only the success flag.
        if (Preferences.password.isNullOrEmpty()) userService.createAnonimSupportTask(
            AdminTaskUserSupport(
                text
            )
        ).isSuccessful
        else userService.createSupportTask(AdminTaskUserSupport(text)).isSuccessful

    }
}
