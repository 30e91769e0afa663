/*
 * Request body carrying one device identifier, which defaults to an empty string.
 */
package uz.untec.homiladorlikdavri.domain.dto.users.requests

data class CheckDeviceByIdRequest(
    val deviceId: String = ""
)
