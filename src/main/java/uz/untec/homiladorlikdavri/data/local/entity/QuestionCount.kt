package uz.untec.homiladorlikdavri.data.local.entity

import androidx.room.ColumnInfo

data class QuestionCount (
    @ColumnInfo(name = "question_id") var questionId:String = "",
    @ColumnInfo(name = "question_count") var questionCount:Int = 0
)
