/*
 * Room access to week_info_table, where rows are looked up by week number and language; inserts
 * replace any row with the same primary key, and deletes remove either one row by id or every row.
 */
package uz.untec.homiladorlikdavri.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo

@Dao
interface WeekInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWeekInfo(info: WeekInfo)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWeekInfos(infos: List<WeekInfo>)

    /**
     * Unlike the other reads, this is not suspend: the Flow emits a new list each time the table
     * changes, and an empty list when nothing matches.
     */
    @Query("SELECT * FROM week_info_table WHERE week_number = :week AND week_lang = :lang")
    fun getWeekInfo(week: Int, lang: String): Flow<List<WeekInfo>>

    @Query("SELECT * FROM week_info_table")
    suspend fun getAllWeekInfo(): List<WeekInfo>

    @Query("DELETE FROM week_info_table")
    suspend fun clearAll()

    @Query("DELETE FROM week_info_table WHERE week_id = :id")
    suspend fun deleteWeekInfo(id: Long)
}
