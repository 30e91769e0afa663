/*
 * Fills the week table through the real background worker and then reads rows back the way the
 * week screen does. The test opens a fresh database and installs WorkManager by hand, then starts
 * the worker. It polls until the stored data version and the row count both show the import is
 * done. It then checks the rows, and reads single weeks through the view model after setting the
 * week and language in Preferences.
 */
package uz.untec.homiladorlikdavri.util

import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.repository.WeekInfoRepositoryImpl
import uz.untec.homiladorlikdavri.presentation.weekinfo.WeekInfoViewModel

/** The bundled weeks.zip reaches week_info_table through WorkManager, and the week screen's path reads it back. */
@RunWith(RobolectricTestRunner::class)
class WeekUpdateWorkerTest {
    @Test
    fun workerFillsWeeksAndWeekInfoReadsChosenWeekAndLanguage() {
        val app = RuntimeEnvironment.getApplication()
        // The database object outlives one test's application in Robolectric: open this one's.
        LocalDatabase.database = null
        LocalDatabase.init(app)
        val dao = LocalDatabase.instanceDatabase.weekInfoDao()
        // Robolectric runs no start-up provider: WorkManager is set up here as WorkManagerInitializer does.
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))

        WeekUpdateWorker.run(app)
        var rows = emptyList<WeekInfo>()
        val deadline = System.currentTimeMillis() + 60_000
        // Both conditions must hold before the checks run; 84 rows is 42 weeks times two
        // languages.
        while (Preferences.offlineDatasVersion != 68 || rows.size < 84) {
            // The deadline keeps a stalled worker from hanging the test, and the message reports
            // how many rows were seen.
            check(System.currentTimeMillis() < deadline) { "worker did not finish: ${rows.size} rows" }
            Thread.sleep(50)
            // The main looper is run by hand so that work posted to it goes ahead while this
            // thread waits.
            ShadowLooper.idleMainLooper()
            rows = runBlocking { dao.getAllWeekInfo() }
        }
        assertEquals(84, rows.size)
        assertEquals((1..42).toSet(), rows.filter { it.language == "ru" }.map { it.week }.toSet())
        assertEquals((1..42).toSet(), rows.filter { it.language == "uz" }.map { it.week }.toSet())
        assertTrue(rows.all { it.text.isNotBlank() && it.length.isNotBlank() && it.weight.isNotBlank() })

        Preferences.week = 12
        Preferences.language = "uz"
        val uz = read()
        assertEquals(12, uz.week)
        assertEquals("uz", uz.language)
        // This pins one known value from the bundled data for the Uzbek row of week 12.
        assertEquals("5,4 sm", uz.length)
        Preferences.language = "ru"
        val ru = read()
        assertEquals(12, ru.week)
        assertEquals("ru", ru.language)
        // The same week with a different language yields different text, which shows the language
        // takes part in the lookup.
        assertNotEquals(uz.text, ru.text)

        // A week with no row in that language: the repository emits null rather than failing.
        assertNull(runBlocking { WeekInfoRepositoryImpl().getWeekInfo(43, "uz").first() })
    }

    private fun read(): WeekInfo {
        // Each call builds a new view model, so each read sees the Preferences values set just
        // before it.
        val viewModel = WeekInfoViewModel()
        viewModel.getWeeKInfo()
        val deadline = System.currentTimeMillis() + 10_000
        // The value stays null until the answer arrives; polling gives up after ten seconds.
        while (viewModel.weekInfo.value == null) {
            check(System.currentTimeMillis() < deadline) { "no week info" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        return viewModel.weekInfo.value!!
    }
}
