package uz.untec.homiladorlikdavri.data.const_

/**
 * Admin task types, in the order of R.array.task_type.
 */
object ReportTypes {
    const val QUESTION = 0
    const val USER = 1
    const val USER_BLOCKED = 2
    const val SUPPORT = 3
}
