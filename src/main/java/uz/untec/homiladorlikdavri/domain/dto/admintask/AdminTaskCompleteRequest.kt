package uz.untec.homiladorlikdavri.domain.dto.admintask

/**
 * Closes an admin task with the admin's comment on what was done.
 */
data class AdminTaskCompleteRequest(
    val taskId: String,
    val adminComment: String
)
