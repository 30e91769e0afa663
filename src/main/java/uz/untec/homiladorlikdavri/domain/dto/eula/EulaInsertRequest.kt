/*
 * Pairs a language with a text as one immutable request; both are required.
 */
package uz.untec.homiladorlikdavri.domain.dto.eula

data class EulaInsertRequest(
    val language: String, val text: String
)
