/*
 * Request carrying one nickname string, empty by default when omitted.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

data class AdminLoginAsUserRequest(
    val nickName: String = ""
)
