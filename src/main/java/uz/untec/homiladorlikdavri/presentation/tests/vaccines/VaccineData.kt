/*
 * One schedule row: an age label, a done flag and its vaccine names.
 */
package uz.untec.homiladorlikdavri.presentation.tests.vaccines

data class VaccineData(
    val age: String,
    var status: Boolean,
    var nameList: String = "",
)
