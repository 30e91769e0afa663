/*
 * Data class pairing a message id with a room id, compared by both values.
 */
package uz.untec.homiladorlikdavri.presentation

data class NewMessage(val messageId: String, val roomId: String)
