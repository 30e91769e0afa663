/*
 * Grades of the weight result, ordered from FINE down to VERY_BAD.
 */
package uz.untec.homiladorlikdavri.presentation.tests.controlweight

enum class ControlWeightLevel {
    FINE,
    GOOD,
    NORMAL,
    BAD,
    VERY_BAD
}
