/*
 * Request holding a single token string, which defaults to empty.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

data class AddFcmTokenRequest(
    val fcmToken: String = ""
)
