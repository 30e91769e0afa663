/*
 * Bundles an admin task with optional related users, a question and user info.
 */
package uz.untec.homiladorlikdavri.domain.dto.admintask

import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

/**
 * Only adminTask must be passed; every other field defaults to null or an empty list.
 */
data class AdminTaskDto(
    var adminTask: AdminTask,
    var reportedUser: UserMinimalDto? = null,
    var reportedUsers: List<UserMinimalDto> = listOf(),
    var questionInfoDto: QuestionDto? = null,
    var userInfo: UserInfoDto? = null
)
