package uz.untec.homiladorlikdavri.data.const_

/**
 * A user's block state, under the names the server sends.
 */
enum class UserStatus {
    NOT_BLOCKED,
    BLOCKED,
    HARD_BLOCKED
}
