/*
 * Implements GuestInteractor as a thin pass-through. Every method hands its arguments to one of
 * three repositories and returns that result unchanged, with no mapping, caching or error handling
 * here. Lookups and checkUser go to the users repository, and question lists go to the questions
 * repository. Blocking, credentials and nickname calls go to the admin repository.
 */
package uz.untec.homiladorlikdavri.presentation.guest

import uz.untec.homiladorlikdavri.data.repository.AdminTaskRepository
import uz.untec.homiladorlikdavri.data.repository.AdminTaskRepositoryImpl
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepositoryImpl
import uz.untec.homiladorlikdavri.data.repository.UsersRepository
import uz.untec.homiladorlikdavri.data.repository.UsersRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserIdAndPasswordResponse
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto

class GuestInteractorImpl : GuestInteractor {
    /**
     * Each repository is built on first access through lazy, so an instance that only loads
     * questions never constructs the other two. The default lazy delegate is synchronized, so
     * concurrent first calls share one instance.
     */
    private val userRepository: UsersRepository by lazy {
        UsersRepositoryImpl()
    }

    private val questionRepository: QuestionsRepository by lazy {
        QuestionsRepositoryImpl()
    }
    private val adminRepository: AdminTaskRepository by lazy {
        AdminTaskRepositoryImpl()
    }

    override suspend fun getUserInfoByName(userName: String): UserInfoDto =
        userRepository.getUserInfoByName(userName)

    override suspend fun getUserInfoDto(userId: String): UserInfoDto =
        userRepository.getUserInfoDto(userId)

    override suspend fun getUserLastQuestions(userId: String): List<QuestionMinimalDto> =
        questionRepository.getUserLastQuestions(userId)

    override suspend fun getUserMoreQuestions(userId: String): List<QuestionMinimalDto> =
        questionRepository.getUserMoreQuestions(userId)

    override suspend fun checkUser(text: String, checkUserId: String): String =
        userRepository.checkUser(text, checkUserId)

    /**
     * Only the id of the passed UserInfoDto is used, and blockUser's Boolean is returned as is;
     * unBlock and hardBlock below also pass just the id.
     */
    override suspend fun block(userInfoDto: UserInfoDto): Boolean =
        adminRepository.blockUser(userInfoDto.id)

    override suspend fun unBlock(userInfoDto: UserInfoDto) {
        adminRepository.unBlockUser(userInfoDto.id)
    }

    override suspend fun hardBlock(userInfoDto: UserInfoDto) {
        adminRepository.hardBlockUser(userInfoDto.id)
    }

    /**
     * The lookup goes by nickName rather than id, so the dto must carry the current nickName. A
     * dto read before changeUserNickname still holds the previous one, because nothing here
     * updates it.
     */
    override suspend fun getUserSecrets(userInfoDto: UserInfoDto): UserIdAndPasswordResponse =
        adminRepository.adminGetUserPasswordByNickName(userInfoDto.nickName)

    /**
     * Forwards userId and userName to the admin repository and returns that call's Boolean
     * unchanged.
     */
    override suspend fun changeUserNickname(userId: String, userName: String): Boolean {
        return adminRepository.changeUserNickname(userId, userName)
    }
}
