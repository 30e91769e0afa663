/*
 * Data class pairing a question id with an integer count, compared by both.
 */
package uz.untec.homiladorlikdavri.presentation

data class UpdateQuestion(val questionId: String, val count: Int)
