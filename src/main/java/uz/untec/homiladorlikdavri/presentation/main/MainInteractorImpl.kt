/*
 * Implements MainInteractor by passing each call to one of two repositories, each created lazily
 * on first use. There is no error handling here, so anything a repository throws reaches the
 * suspending caller unchanged.
 */
package uz.untec.homiladorlikdavri.presentation.main

import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.repository.ArticlesRepository
import uz.untec.homiladorlikdavri.data.repository.ArticlesRepositoryImpl
import uz.untec.homiladorlikdavri.data.repository.UsersRepository
import uz.untec.homiladorlikdavri.data.repository.UsersRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserLoginDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserStatusDto

class MainInteractorImpl : MainInteractor {

    val userRepository: UsersRepository by lazy {
        UsersRepositoryImpl()
    }
    val articleRepository: ArticlesRepository by lazy {
        ArticlesRepositoryImpl()
    }


    override suspend fun registerFCMToken(token: String) {
        userRepository.sendFcmToken(token)
    }

    /**
     * The user id comes from Preferences rather than from the caller, so a user id must already
     * have been stored there.
     */
    override suspend fun updateMyUserChecked(): UserStatusDto =
        userRepository.getUserById(Preferences.myUserId)

    override suspend fun login(email: String, uid: String, deviceId: String, deviceModel: String): UserLoginDto =
        userRepository.login(email, uid, deviceId, deviceModel)

    override suspend fun getLastArticle(): ArticleMinimalDto {
        return articleRepository.getLastArticle()
    }


}
