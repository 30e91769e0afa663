/*
 * Holds one hotline entry; only telTwo may be null, though it defaults to an empty string.
 */
package uz.untec.homiladorlikdavri.data.local.entity

data class HotlineLocal(
    val id: String = "",
    val country: String = "",
    val discription: String = "",
    val language: String = "",
    val telOne: String = "",
    val telTwo: String? = "",
    val title: String = ""
)
