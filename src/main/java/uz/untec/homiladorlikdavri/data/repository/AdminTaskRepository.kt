/*
 * Declares suspend operations for admin moderation: listing admin tasks by an Int type, closing a
 * task with an admin comment, and acting on users and articles. Six of the ten methods report
 * their outcome as Boolean, removeArticle returns a String, and the user lookups return User or
 * UserIdAndPasswordResponse.
 */
package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskDto
import uz.untec.homiladorlikdavri.domain.dto.users.User
import uz.untec.homiladorlikdavri.domain.dto.users.UserIdAndPasswordResponse

interface AdminTaskRepository {
    suspend fun getAdminTasks(type:Int): List<AdminTaskDto>
    suspend fun changeUserNickname(userId: String, nickName: String):Boolean
    suspend fun closeAdminTask(taskId: String, adminComment:String):Boolean
    suspend fun getFullUserInfoById(userId: String):User
    suspend fun blockUser(userId: String):Boolean
    suspend fun unBlockUser(userId: String):Boolean
    suspend fun hardBlockUser(userId: String):Boolean
    suspend fun removeArticle(articleId: String):String
    suspend fun makeHelper(userId: String):Boolean
    suspend fun adminGetUserPasswordByNickName(nickName:String): UserIdAndPasswordResponse
}
