/*
 * Four sign categories; TrimesterViewModel starts with SAFE selected.
 */
package uz.untec.homiladorlikdavri.presentation.trimesterinfo

enum class SignType {
    SAFE, SUSPICIOUS, DANGEROUS, ALWAYS
}
