/*
 * Holds the gender outcome of the China test.
 */
package uz.untec.homiladorlikdavri.presentation.tests.china.model

data class ChinaResult(var gender : GenderType)
