package uz.untec.homiladorlikdavri.domain.dto.admintask

/**
 * A task for the admins: a reported question or user, a blocked user or a support message.
 * type is one of ReportTypes; openedTime is in epoch milliseconds.
 */
data class AdminTask(
    var id: String? = null,
    var type: Int = 0,
    var text: String = "",
    var openedTime: Long = 0
)
