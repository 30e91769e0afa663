/*
 * Implements the profile update by passing each field unchanged to a users repository and
 * returning the user info that the repository gives back.
 */
package uz.untec.homiladorlikdavri.presentation.editprofile

import uz.untec.homiladorlikdavri.data.repository.UsersRepository
import uz.untec.homiladorlikdavri.data.repository.UsersRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto

class PersonalizeInteractorImpl : PersonalizeInteractor {

    /**
     * The repository is built on first use, so nothing is created until the first update.
     */
    val userRepository: UsersRepository by lazy {
        UsersRepositoryImpl()
    }

    override suspend fun updateMyUserInfo(
        age: Int?,
        fullName: String?,
        extraInfo: String?,
        address: String?,
        avatar: String?,
        childCount: Int?,
        childBoys: Int?,
        bornDate: Long?
    ): UserInfoDto {
        // Arguments go by name, so avatar coming first here does not shift values into other
        // fields.
        return userRepository.updateMyUserInfo(
            avatar = avatar,
            age = age,
            fullName = fullName,
            extraInfo = extraInfo,
            address = address,
            childCount = childCount,
            childBoys = childBoys,
            bornDate = bornDate
        )
    }

}
