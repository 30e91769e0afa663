/*
 * Declares the suspend call that sends edited profile fields and returns the resulting user info;
 * every field defaults to null, so callers pass only some fields.
 */
package uz.untec.homiladorlikdavri.presentation.editprofile

import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto

interface PersonalizeInteractor {
    suspend fun updateMyUserInfo(
        age: Int? = null,
        fullName: String? = null,
        extraInfo: String? = null,
        address: String? = null,
        avatar: String? = null,
        childCount: Int? = null,
        childBoys: Int? = null,
        bornDate: Long? = null
    ): UserInfoDto
}
