/*
 * Lists the suspend operations the main screen needs: sending an FCM token, reloading the current
 * user's status, logging in with device details and fetching the latest article.
 */
package uz.untec.homiladorlikdavri.presentation.main

import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserLoginDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserStatusDto

interface MainInteractor {
    suspend fun registerFCMToken(token: String)
    suspend fun updateMyUserChecked(): UserStatusDto
    suspend fun login(email: String, uid: String, deviceId: String, deviceModel: String): UserLoginDto
    suspend fun getLastArticle(): ArticleMinimalDto
}
