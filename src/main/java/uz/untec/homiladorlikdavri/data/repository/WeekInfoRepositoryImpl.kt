/*
 * Implements WeekInfoRepository by handing every call to a WeekInfoDao. The constructor default
 * reads the shared LocalDatabase instance only when no DAO is passed, so another DAO can be
 * supplied instead. Only getWeekInfo adds logic, reducing the DAO's list stream to one optional
 * row.
 */
package uz.untec.homiladorlikdavri.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.core.base.BaseRepository
import uz.untec.homiladorlikdavri.data.local.dao.WeekInfoDao
import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo
import uz.untec.homiladorlikdavri.domain.repository.WeekInfoRepository

class WeekInfoRepositoryImpl(private val weekInfoDao: WeekInfoDao = LocalDatabase.instanceDatabase.weekInfoDao()) : BaseRepository(), WeekInfoRepository {

    override suspend fun insertWeekInfo(info: WeekInfo) {
        weekInfoDao.insertWeekInfo(info)
    }

    override suspend fun insertWeekInfos(infos: List<WeekInfo>) {
        weekInfoDao.insertWeekInfos(infos)
    }

    override fun getWeekInfo(week: Int, lang: String): Flow<WeekInfo?> {
        // Each list the DAO flow emits becomes its first element, or null when the list is empty.
        // For example, [] gives null and [a, b] gives a, so any further matching rows are dropped.
        return weekInfoDao.getWeekInfo(week, lang).map {
            if (it.isEmpty()) null else it[0]
        }
    }

    override suspend fun getAllWeekInfo(): List<WeekInfo> {
        return weekInfoDao.getAllWeekInfo()
    }
    override suspend fun clearAll() {
        weekInfoDao.clearAll()
    }
    override suspend fun deleteWeekInfo(id: Long) {
        weekInfoDao.deleteWeekInfo(id)
    }
}
