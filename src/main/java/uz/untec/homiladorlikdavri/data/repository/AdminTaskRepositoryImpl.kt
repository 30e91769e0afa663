/*
 * Implements AdminTaskRepository by passing each admin call to AdminService inside retryIO. Action
 * calls such as closing tasks or blocking users keep only the HTTP success flag and drop the body.
 * Lookups return the decoded body unchanged. Article removal turns the response into a status
 * string, and the nickname change reports a field of the response body.
 */
package uz.untec.homiladorlikdavri.data.repository

import retrofit2.Response
import uz.untec.homiladorlikdavri.data.remote.service.AdminService
import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskCompleteRequest
import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskDto
import uz.untec.homiladorlikdavri.domain.dto.users.AdminLoginAsUserRequest
import uz.untec.homiladorlikdavri.domain.dto.users.ChangeUserNicknameRequest
import uz.untec.homiladorlikdavri.domain.dto.users.User
import uz.untec.homiladorlikdavri.domain.dto.users.UserIdAndPasswordResponse
import uz.untec.homiladorlikdavri.util.retryIO

/**
 * The service defaults to AdminService.get() unless one is passed in, so tests can supply their
 * own instance.
 */
class AdminTaskRepositoryImpl(
    private val adminService: AdminService = AdminService.get()

) : AdminTaskRepository {

    /**
     * The type code is forwarded unchanged, and the list comes straight from the response body.
     */
    override suspend fun getAdminTasks(type: Int): List<AdminTaskDto> =
        retryIO { adminService.getAdminTasks(type) }

    /**
     * The task id and comment are wrapped in one AdminTaskCompleteRequest, and only isSuccessful
     * is returned.
     */
    override suspend fun closeAdminTask(taskId: String, adminComment: String): Boolean =
        retryIO { adminService.closeTask(AdminTaskCompleteRequest(taskId,adminComment)).isSuccessful }

    override suspend fun removeArticle(articleId: String): String {
        val response: Response<Void> = retryIO { adminService.removeArticle(articleId) }
        return when {
            // Callers must compare against these exact literals: "sucsess" for a successful
            // response, "fail" for any other status.
            response.isSuccessful -> "sucsess"
            else -> "fail"
        }
    }

    /**
     * The three blocking calls below share this shape: true only when the response status is
     * successful.
     */
    override suspend fun blockUser(userId: String): Boolean =
        retryIO { adminService.blockUser(userId).isSuccessful }

    override suspend fun hardBlockUser(userId: String): Boolean =
        retryIO { adminService.hardBlockUser(userId).isSuccessful }

    override suspend fun unBlockUser(userId: String): Boolean =
        retryIO { adminService.unBlockUser(userId).isSuccessful }

    /**
     * The nickname travels in an AdminLoginAsUserRequest body rather than in the path.
     */
    override suspend fun adminGetUserPasswordByNickName(nickName: String): UserIdAndPasswordResponse =
        retryIO {
            adminService.adminGetUserPasswordByNickName(
                AdminLoginAsUserRequest(
                    nickName
                )
            )
        }

    override suspend fun getFullUserInfoById(userId: String): User =
       retryIO { adminService.getFullUserInfoById(userId)}

    override suspend fun makeHelper(userId: String): Boolean =
        retryIO { adminService.makeHelper(userId).isSuccessful }

    /**
     * Unlike the other Boolean methods, the result is the changed field of the response body, not
     * the HTTP status.
     */
    override suspend fun changeUserNickname(userId: String, nickName: String): Boolean =
        retryIO {
            adminService
                .changeNickName(
                    ChangeUserNicknameRequest(
                        userId,
                        nickName
                    )
                ).changed
        }
}
