/*
 * Declares the suspend operations on one user: lookup by name or by id, two question-list loads, a
 * check that takes text and an id, three kinds of blocking, a credentials fetch and a nickname
 * change. Callers must invoke them from a coroutine or another suspend function.
 */
package uz.untec.homiladorlikdavri.presentation.guest

import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserIdAndPasswordResponse
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto

interface GuestInteractor {

    suspend fun getUserInfoByName(userName: String): UserInfoDto
    suspend fun getUserInfoDto(userId: String): UserInfoDto
    suspend fun getUserLastQuestions(userId: String): List<QuestionMinimalDto>
    suspend fun getUserMoreQuestions(userId: String): List<QuestionMinimalDto>
    suspend fun checkUser(text: String, checkUserId: String): String
    suspend fun block(userInfoDto: UserInfoDto): Boolean
    suspend fun unBlock(userInfoDto: UserInfoDto)
    suspend fun hardBlock(userInfoDto: UserInfoDto)
    suspend fun getUserSecrets(userInfoDto: UserInfoDto): UserIdAndPasswordResponse
    suspend fun changeUserNickname(userId:String, userName:String): Boolean

}
