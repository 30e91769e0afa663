/*
 * Holds a File, a result string and progress, starting at 0.
 */
package uz.untec.homiladorlikdavri.util

import java.io.File

data class FileResult(var file: File, var result: String) {
    var progress: Long = 0
}
