package uz.untec.homiladorlikdavri.domain.repository

import kotlinx.coroutines.flow.Flow
import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo

interface WeekInfoRepository {
    suspend fun clearAll()
    suspend fun getAllWeekInfo() : List<WeekInfo>
    suspend fun deleteWeekInfo(id: Long)
    suspend fun insertWeekInfo(info: WeekInfo)
    suspend fun insertWeekInfos(infos : List<WeekInfo>)
    /**
     * Rows are looked up by both week and language; the flow emits null while none matches.
     */
    fun getWeekInfo(week: Int, lang: String): Flow<WeekInfo?>
}
