/*
 * Fetches week info from the repository for the stored week, in a language chosen by edition.
 */
package uz.untec.homiladorlikdavri.presentation.weekinfo

import kotlinx.coroutines.flow.Flow
import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.repository.WeekInfoRepositoryImpl
import uz.untec.homiladorlikdavri.domain.repository.WeekInfoRepository
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication

class WeekInfoInteractorImpl : WeekInfoInteractor {
    /**
     * Created on first access, then reused for the lifetime of the instance.
     */
    val weekRepository: WeekInfoRepository by lazy { WeekInfoRepositoryImpl() }
    override suspend fun getCurrentWeek(): Flow<WeekInfo?> {
        // Only the Uzbek edition honours the chosen language; others use Russian
        return  weekRepository.getWeekInfo(
                Preferences.week,
                if (HomiladorlikDavriApplication.isUzbekEdition()) Preferences.language else "ru"
            )
    }
}
