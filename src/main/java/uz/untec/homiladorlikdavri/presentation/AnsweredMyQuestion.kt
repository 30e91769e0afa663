/*
 * Data class wrapping a question id string, so instances are equal when their ids are equal.
 */
package uz.untec.homiladorlikdavri.presentation

data class AnsweredMyQuestion(val questionId: String)
