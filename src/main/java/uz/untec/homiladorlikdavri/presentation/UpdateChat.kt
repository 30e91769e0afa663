/*
 * Data class wrapping a single room id string, with equality by that id.
 */
package uz.untec.homiladorlikdavri.presentation

data class UpdateChat(val roomId: String)
