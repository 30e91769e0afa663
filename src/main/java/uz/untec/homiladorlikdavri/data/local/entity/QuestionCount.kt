/*
 * Pairs a question id with a count, mapped to Room columns by name.
 */
package uz.untec.homiladorlikdavri.data.local.entity

import androidx.room.ColumnInfo

data class QuestionCount (
    @ColumnInfo(name = "questionId") var questionId:String = "",
    @ColumnInfo(name = "questionCount") var questionCount:Int = 0
)
