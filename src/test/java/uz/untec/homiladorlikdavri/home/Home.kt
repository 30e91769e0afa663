package uz.untec.homiladorlikdavri.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** What the home tests share: waiting, following started screens, finding views. */
object Home {
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out: $what")
    }

    fun idle() = ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

    /** The screen [from] started last, which must be [cls], started as Android would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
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
