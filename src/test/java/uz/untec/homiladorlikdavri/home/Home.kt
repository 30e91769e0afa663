package uz.untec.homiladorlikdavri.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import uz.untec.homiladorlikdavri.core.LocalDatabase

/** What the home tests share: following started screens, finding views, days. */
object Home {
    /** This test's database, and WorkManager as its start-up provider would set it up (Robolectric runs none). */
    fun prepare() {
        val app = RuntimeEnvironment.getApplication()
        LocalDatabase.database = null
        LocalDatabase.init(app)
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
    }

    /** The screen [from] started last, which must be [cls], started as Android would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T =
        Robolectric.buildActivity(cls, started(from, cls)).setup().get()

    /** The intent of the screen [from] started last, which must be [cls]. */
    fun started(from: Activity, cls: Class<out Activity>): Intent {
        val intent: Intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    /** Every view under [root] (itself included). */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Today, [days] away, at 09:00 as the app stores period dates. */
    fun day(days: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
