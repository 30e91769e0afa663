/*
 * Weight outcome categories: normal, lack of weight, or excess weight.
 */
package uz.untec.homiladorlikdavri.presentation.tests.controlweight

enum class ControlWeightType {
    NORMAL,
    LACK,
    EXCESS
}
