/*
 * Supplies the current week's info as a Flow that may emit null.
 */
package uz.untec.homiladorlikdavri.presentation.weekinfo

import kotlinx.coroutines.flow.Flow
import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo

interface WeekInfoInteractor {
    suspend fun getCurrentWeek(): Flow<WeekInfo?>
}
