/*
 * Declares the domain contract for storing, clearing, deleting and listing WeekInfo rows, plus a
 * Flow that looks up one week in one language.
 */
package uz.untec.homiladorlikdavri.domain.interactor

import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo

import kotlinx.coroutines.flow.Flow

interface WeekInfoInteractor {

    suspend fun insertWeekInfo(info: WeekInfo)
    suspend fun insertWeekInfos(infos: List<WeekInfo>)
    suspend fun clearAll()
    suspend fun deleteWeekInfo(id: Long)
    suspend fun getAllWeekInfo(): List<WeekInfo>

    fun getWeekInfo(week: Int, lang: String): Flow<WeekInfo?>
}
