/*
 * Keeps one count per question id in question_count; inserting a row whose primary key already
 * exists replaces the old row.
 */
package uz.untec.homiladorlikdavri.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uz.untec.homiladorlikdavri.data.local.entity.QuestionCount

@Dao
interface QuestionCountDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: QuestionCount)

    @Query("DELETE FROM question_count")
    suspend fun clearAll()

    /**
     * Gives null when no row has this questionId; LIMIT 1 caps the result to a single value.
     */
    @Query("SELECT questionCount FROM question_count WHERE questionId = :question LIMIT 1")
    suspend fun getCountNew(question: String): Int?

    @Query("SELECT * FROM question_count")
    suspend fun loadAll(): List<QuestionCount>
}
