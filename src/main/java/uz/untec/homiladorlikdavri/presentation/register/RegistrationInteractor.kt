/*
 * Declares the suspend calls registration needs: creating a user, which returns a UserLoginDto,
 * and checking whether a nickname is still free.
 */
package uz.untec.homiladorlikdavri.presentation.register

import uz.untec.homiladorlikdavri.domain.dto.users.UserLoginDto

interface RegistrationInteractor {
    suspend fun registrationUser(
        uid: String,
        email: String,
        nickName: String = "",
        fullName: String,
        week: Int = 0,
        region: String = "",
        avatar: String? = null,
        emailName: String = ""
    ):UserLoginDto

    suspend fun checkNickIsFree(nickName: String): Boolean


}
