/*
 * Declares suspending admin operations: fetching tasks by numeric type, closing a task with a
 * comment, looking up a user's id and password by nickname, and makeHelper for a user id.
 */
package uz.untec.homiladorlikdavri.presentation.admintask

import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserIdAndPasswordResponse

interface AdminTaskInteractor {
    suspend fun getAdminTasks(type: Int): List<AdminTaskDto>
    suspend fun closeAdminTask(taskId: String, adminComment: String): Boolean
    suspend fun adminGetUserPasswordByNickName(nickName: String): UserIdAndPasswordResponse
    suspend fun makeHelper(userId: String): Boolean
}
