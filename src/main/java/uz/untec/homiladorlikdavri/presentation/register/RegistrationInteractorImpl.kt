/*
 * Builds a registration request from the given profile fields, values read from Preferences and
 * the device name, then hands it to the users repository. Nickname availability checks go to the
 * same repository. Both methods suspend, so callers must run them in a coroutine.
 */
package uz.untec.homiladorlikdavri.presentation.register

import uz.global.toolkit.utils.DeviceModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.repository.UsersRepository
import uz.untec.homiladorlikdavri.data.repository.UsersRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.users.UserLoginDto
import uz.untec.homiladorlikdavri.domain.dto.users.requests.UserRegistrationRequest

class RegistrationInteractorImpl : RegistrationInteractor {
    /**
     * Created on first use, so constructing the interactor does not build the repository.
     */
    private val userRepository: UsersRepository by lazy { UsersRepositoryImpl() }

    override suspend fun registrationUser(
        uid: String,
        email: String,
        nickName: String,
        fullName: String,
        week: Int,
        region: String,
        avatar: String?,
        emailName: String
    ): UserLoginDto {
        // Email, language, device id and age are read from Preferences at call time, so they must
        // already be stored there before registration.
        return userRepository.registerUser(
            UserRegistrationRequest(
                uid,
                Preferences.email,
                nickName,
                fullName,
                Preferences.language,
                week,
                Preferences.deviceId,
                DeviceModel.getDeviceName(),
                region,
                avatar,
                Preferences.age
            )
        )
    }

    override suspend fun checkNickIsFree(nickName: String): Boolean {
        return userRepository.checkUserNameIsAvailable(nickName)
    }


}
