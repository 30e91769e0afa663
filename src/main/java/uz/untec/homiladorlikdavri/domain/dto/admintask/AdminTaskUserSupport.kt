/*
 * Holds one mutable text field whose default allows construction without arguments.
 */
package uz.untec.homiladorlikdavri.domain.dto.admintask

data class AdminTaskUserSupport(
    var text: String = ""
)
