/*
 * The two outcomes a Resource can carry: SUCCESS with data, ERROR with a message.
 */
package uz.untec.homiladorlikdavri.domain

enum class Status {
    SUCCESS,
    ERROR
}
