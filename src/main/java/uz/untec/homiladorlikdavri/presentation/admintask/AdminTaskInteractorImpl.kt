/*
 * Implements the admin operations by forwarding each call unchanged to an AdminTaskRepository and
 * returning its result. Any exception from the repository propagates to the caller. No mapping,
 * caching or error handling happens here.
 */
package uz.untec.homiladorlikdavri.presentation.admintask

import uz.untec.homiladorlikdavri.data.repository.AdminTaskRepository
import uz.untec.homiladorlikdavri.data.repository.AdminTaskRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserIdAndPasswordResponse

class AdminTaskInteractorImpl : AdminTaskInteractor {
    /**
     * Created on first use, so constructing the interactor builds no repository. Each interactor
     * instance gets its own AdminTaskRepositoryImpl.
     */
    val adminTaskRepository: AdminTaskRepository by lazy {
        AdminTaskRepositoryImpl()
    }

    override suspend fun getAdminTasks(type: Int): List<AdminTaskDto> {
        return adminTaskRepository.getAdminTasks(type)
    }

    override suspend fun closeAdminTask(taskId: String, adminComment: String): Boolean {
        return adminTaskRepository.closeAdminTask(taskId, adminComment)
    }

    override suspend fun adminGetUserPasswordByNickName(nickName: String): UserIdAndPasswordResponse {
        return adminTaskRepository.adminGetUserPasswordByNickName(nickName)
    }

    override suspend fun makeHelper(userId: String): Boolean {
        return adminTaskRepository.makeHelper(userId)
    }
}
