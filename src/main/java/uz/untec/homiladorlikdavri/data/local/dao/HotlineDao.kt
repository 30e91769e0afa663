/*
 * Room access to the hotline table: rows are written as HotlineLocal, each replacing any row with
 * the same primary key, and are read back as Hotline objects.
 */
package uz.untec.homiladorlikdavri.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uz.untec.homiladorlikdavri.data.local.entity.HotlineLocal
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline

@Dao
interface HotlineDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: HotlineLocal)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(infos: List<HotlineLocal>)

    @Query("DELETE FROM hotline")
    suspend fun clearAll()

    /**
     * Room fills each Hotline from the columns whose names match its fields.
     */
    @Query("SELECT * FROM hotline")
    suspend fun getAll(): List<Hotline>
}
