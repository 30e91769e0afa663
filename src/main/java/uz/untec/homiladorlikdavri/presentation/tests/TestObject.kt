/*
 * One row of the tests list: title, description and test kind.
 */
package uz.untec.homiladorlikdavri.presentation.tests

data class TestObject(
    var name: String = "",
    var description: String = "",
    var testType: TestType
)
