package uz.untec.homiladorlikdavri.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An answer the user has liked, with the question it belongs to.
 */
@Entity(tableName = "answers_like")
data class AnswersLike(
    @PrimaryKey var answerId: String = "",
    var questionId: String = ""
)
