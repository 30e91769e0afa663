/*
 * Imports bundled week data from the weeks.zip asset into the local database as one-time
 * background work, started through the companion's run. In the unzipped text, the first line
 * yields a version saved to Preferences. The second line is a JSON array of WeekResponse records,
 * each converted with wrapWeekInfo and inserted through the week info DAO.
 */
package uz.untec.homiladorlikdavri.util

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.week.WeekResponse

class WeekUpdateWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {


    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            try {
                val text = ZipUtils.unzipAndGetString(applicationContext.cacheDir, applicationContext.assets.open("weeks.zip"))
                val splitData = text.split("\n")
                // The first line carries the data version between offset 8 and the first '|'
                val version = text.subSequence(8, splitData[0].indexOf("|")).trim().toString().toInt()
                val weeksList: List<WeekResponse> =  Moshi.Builder()
                    .build()
                    .adapter<List<WeekResponse>>(Types.newParameterizedType(
                        List::class.java,
                        WeekResponse::class.java)).fromJson(splitData[1].trim()) ?: emptyList()

                Preferences.offlineDatasVersion =  version
                LocalDatabase.instanceDatabase.weekInfoDao().insertWeekInfos(weeksList.map {
                    it.wrapWeekInfo()
                })
                Result.success()

            }catch (e:Exception){
                // Any exception ends the work as a failure. Examples are a first line with no '|',
                // fewer than two lines, or a non-numeric version.
                e.printStackTrace()
                Result.failure()
            }

        }
    }

    companion object{
        fun run(context: Context){
            // The request has no unique name, so each call enqueues another import.
            WorkManager.getInstance(context).enqueue(OneTimeWorkRequestBuilder<WeekUpdateWorker>().build())
        }
    }

}
