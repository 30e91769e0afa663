/*
 * Passes each WeekInfo operation straight to a WeekInfoRepositoryImpl without adding logic, so
 * ordering, conflict handling and threading are decided by the repository.
 */
package uz.untec.homiladorlikdavri.domain.interactor

import kotlinx.coroutines.flow.Flow

import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo
import uz.untec.homiladorlikdavri.data.repository.WeekInfoRepositoryImpl
import uz.untec.homiladorlikdavri.domain.repository.WeekInfoRepository

class WeekInfoInteractorImpl : WeekInfoInteractor {

    /**
     * Built lazily on the first call, so constructing this class creates no repository.
     */
    private val weekInfoRepository: WeekInfoRepository by lazy {
        WeekInfoRepositoryImpl()
    }

    override suspend fun insertWeekInfo(info: WeekInfo) {
        weekInfoRepository.insertWeekInfo(info)
    }

    override suspend fun insertWeekInfos(infos: List<WeekInfo>) {
        weekInfoRepository.insertWeekInfos(infos)

    }

    override suspend fun clearAll() {
        weekInfoRepository.clearAll()
    }

    override suspend fun deleteWeekInfo(id: Long) {
        weekInfoRepository.deleteWeekInfo(id)
    }

    override suspend fun getAllWeekInfo(): List<WeekInfo> {
        return weekInfoRepository.getAllWeekInfo()
    }

    /**
     * This method is not suspending because it only hands back the repository's Flow. Its
     * WeekInfo? element type allows null for a week and language pair with no matching row.
     */
    override fun getWeekInfo(week: Int, lang: String): Flow<WeekInfo?> {
        return weekInfoRepository.getWeekInfo(week, lang)
    }

}
