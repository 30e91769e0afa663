/*
 * Data class holding one question id string, with equality by that id.
 */
package uz.untec.homiladorlikdavri.presentation

data class BlockedQuestion(val questionId: String)
