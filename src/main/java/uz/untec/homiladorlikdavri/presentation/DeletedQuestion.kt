/*
 * Data class wrapping a question id string, compared and hashed by that id.
 */
package uz.untec.homiladorlikdavri.presentation

data class DeletedQuestion(val questionId: String)
