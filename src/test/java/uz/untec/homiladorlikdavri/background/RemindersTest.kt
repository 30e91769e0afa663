/*
 * Checks the reminder alarms through Robolectric's shadow AlarmManager and NotificationManager. A
 * test sets Preferences and sends ACTION_BOOT_COMPLETED so that the boot receivers schedule
 * alarms. It then reads the scheduled alarm, fires it and drains the main looper, so that the
 * receiver posts its notification and arms the next alarm. All times come from day(), so expected
 * trigger times match the stored period dates to the millisecond. The weekly reminder is
 * NotifyBroadcastReceiver with notification id 1; the planning reminder is
 * NotifyPlaningBroadcastReceiver with id 0 and a MENSTRUATION or OVULATION extra.
 */
package uz.untec.homiladorlikdavri.background

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.receiver.NotifyBroadcastReceiver
import uz.untec.homiladorlikdavri.core.receiver.NotifyPlaningBroadcastReceiver
import uz.untec.homiladorlikdavri.core.receiver.WeeklyPlaningInfoBroadcastReceiver.Companion.MENSTRUATION
import uz.untec.homiladorlikdavri.core.receiver.WeeklyPlaningInfoBroadcastReceiver.Companion.OVULATION
import uz.untec.homiladorlikdavri.data.local.pref.Preferences

/** After a restart the boot receivers arm both reminders again; each reminder posts its notification. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * One week in milliseconds: 7 × 86,400,000 = 604,800,000.
     */
    private val week = 7 * 86_400_000L

    /** Today, [days] away, at 09:00 as the app stores period dates. */
    private fun day(days: Int) = Calendar.getInstance().apply {
        // Negative days go back in time, and Calendar rolls over month and year boundaries.
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun title(id: Int) = notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    private fun boot() {
        // Broadcasts are delivered on the main looper, so the looper is drained before the alarms
        // are read.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theWeeklyReminderPostsTheWeekAndArmsTheNextOne() {
        Preferences.isPregnant = true
        Preferences.lastDayOfPeriod = day(-100)
        boot()
        val weekly = alarms.scheduledAlarms.single() // no planning reminder while pregnant
        // 100 days is 14 weeks and 2 days, so the next weekly alarm is at the 15-week mark:
        // day(-100) + 15 weeks, which is five days from now.
        assertEquals(day(-100) + 15 * week, weekly.triggerAtTime)

        Preferences.lastDayOfPeriod = day(-106) // the alarm's time has come: week 15
        alarms.fireAlarm(weekly)
        ShadowLooper.idleMainLooper()
        // The title is the week number followed by the homilaning_haftasi string.
        assertEquals("15" + app.getString(R.string.homilaning_haftasi), title(1))
        val next = alarms.scheduledAlarms.single()
        // 106 days is 15 weeks and a day, so the following alarm is 16 weeks after the new date,
        // six days ahead.
        assertEquals(day(-106) + 16 * week, next.triggerAtTime)
        // The new alarm targets the same receiver, so the weekly reminder keeps arming itself.
        assertEquals(NotifyBroadcastReceiver::class.java.name, shadowOf(next.operation).savedIntent.component!!.className)
    }

    @Test
    fun thePlanningReminderComesAt9TheDayBeforeThePeriodOrOvulation() {
        // The counters compare days of the year: keep every day of this case inside one year.
        val early = Calendar.getInstance()[Calendar.DAY_OF_YEAR] <= 20
        // In the first 20 days of the year the period is set 3 days ahead; otherwise it began 14
        // days ago, and with a 28-day cycle the next one is 14 days ahead.
        Preferences.isPregnant = false
        Preferences.firstDayOfPeriod = day(if (early) 3 else -14)
        Preferences.periodLength = 28
        Preferences.periodDuration = 5
        val periodIn = if (early) 3 else 14 // as the home page counts it
        boot()
        // Picks the planning alarm out of all the alarms that the boot receivers scheduled.
        val planning = alarms.scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.component?.className == NotifyPlaningBroadcastReceiver::class.java.name
        }
        // The alarm falls at 09:00 the day before; with periodIn 14, that is day(13).
        assertEquals(day(periodIn - 1), planning.triggerAtTime)
        val intent = shadowOf(planning.operation).savedIntent
        // The extra holds the number of days until the period, and no OVULATION extra is set.
        assertEquals(periodIn, intent.getIntExtra(MENSTRUATION, 0))
        assertFalse(intent.hasExtra(OVULATION))

        alarms.fireAlarm(planning)
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.tomorrow_first_day_of_period), title(0))
        // Sent directly with OVULATION, the receiver posts the ovulation text under the same id 0,
        // replacing the period notification.
        app.sendBroadcast(Intent(app, NotifyPlaningBroadcastReceiver::class.java).putExtra(OVULATION, 2))
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.tomorrow_first_day_of_ovulaion), title(0))
    }

    /** Long after week 42: the week's picture fills the large icon, and the next alarm is still ahead. */
    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theWeeklyReminderAfterWeek42() {
        // 44 × 7 + 3 = 311 days ago, which is 44 weeks and 3 days, well past week 42.
        Preferences.lastDayOfPeriod = day(-44 * 7 - 3)
        // The weekly receiver is invoked directly, with no alarm and no boot.
        app.sendBroadcast(Intent(app, NotifyBroadcastReceiver::class.java))
        ShadowLooper.idleMainLooper()
        // The xxhdpi qualifier and NATIVE graphics make the drawable render real pixels that can
        // be read back.
        val icon = (notifications.getNotification(1).getLargeIcon().loadDrawable(app) as BitmapDrawable).bitmap
        // An opaque bottom-right pixel shows that the picture reaches the corner of the large
        // icon.
        assertEquals(255, Color.alpha(icon.getPixel(icon.width - 1, icon.height - 1)))
        // The next alarm is 45 weeks (315 days) after that date, which is four days from now.
        assertEquals(day(-44 * 7 - 3) + 45 * week, alarms.scheduledAlarms.single().triggerAtTime)
    }

    /** Today's day of the month among the days of next month's period: the period is still ahead. */
    @Test
    fun thePlanningReminderCountsToAPeriodInAnotherMonth() {
        var periodIn = 28 // to the next day with today's day of the month, then 2 days back
        // Starting from 28, stops at the first count that lands on today's day of the month; on
        // the 10th of a 31-day month this gives 31.
        while (Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, periodIn) }[Calendar.DAY_OF_MONTH] != Calendar.getInstance()[Calendar.DAY_OF_MONTH]) periodIn++
        periodIn -= 2
        // After stepping 2 days back, the period starts two days before today's day of the month
        // in the next month, so with a duration of 5 its days include that day; on the 10th of a
        // 31-day month, periodIn is 29.
        Preferences.isPregnant = false
        Preferences.firstDayOfPeriod = day(periodIn)
        Preferences.periodLength = 28
        Preferences.periodDuration = 5
        boot()
        val planning = alarms.scheduledAlarms.single {
            shadowOf(it.operation).savedIntent.component?.className == NotifyPlaningBroadcastReceiver::class.java.name
        }
        // The count must reach across the month boundary to the period's first day.
        assertEquals(periodIn, shadowOf(planning.operation).savedIntent.getIntExtra(MENSTRUATION, 0))
        assertEquals(day(periodIn - 1), planning.triggerAtTime)
    }
}
