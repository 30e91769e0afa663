/*
 * Two values, male and female, used by the models of this test package.
 */
package uz.untec.homiladorlikdavri.presentation.tests.china.model

enum class GenderType {
    MALE,
    FEMALE
}
