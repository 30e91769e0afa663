/*
 * Declares the coroutine queries on answers_like: store a liked answer, remove it by answer id,
 * and list the liked answers of one question.
 */
package uz.untec.homiladorlikdavri.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uz.untec.homiladorlikdavri.data.local.entity.AnswersLike

@Dao
interface AnswerLikeDao {
    /**
     * REPLACE means that liking an answerId already stored overwrites its row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: AnswersLike)

    @Query("DELETE FROM answers_like WHERE answerId = :answerId")
    suspend fun delete(answerId: String)

    @Query("SELECT * FROM answers_like WHERE questionId = :questionId")
    suspend fun getLikedAnswers(questionId: String): List<AnswersLike>
}
