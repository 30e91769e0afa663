/*
 * Pins down the date arithmetic behind the home page by driving MainFragmentViewModel and
 * CalendarInfoViewModel directly, with a few screens. It covers week and weeks left from the
 * period date, days to the next period and to ovulation with the reminder alarm, and trimester
 * titles by week. It also covers the marks the strip and calendar give across cycles, short
 * cycles, far periods and the year end. Each test sets period preferences relative to today, runs
 * a view model's calculation, idles and reads its LiveData, with item i standing for today - 15 +
 * i.
 */
package uz.untec.homiladorlikdavri.home

import android.app.AlarmManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.home.Home.day
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.main.mainpage.MainFragmentViewModel
import uz.untec.homiladorlikdavri.presentation.main.mainpage.calendar.CalendarInfoViewModel
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.ExtraInfoType
import uz.untec.homiladorlikdavri.presentation.trimesterinfo.TrimesterInfoActivity
import java.util.Calendar

/** The rules the home jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun database() {
        Home.prepare()
        Preferences.offlineDatasVersion = 68
        Preferences.dataFilled = true
    }

    @Test
    fun weekCountsWholeWeeksFromThePeriodDateWithin1To42() {
        // 100 days back is week 14 with 26 left. 6 days is under a week but counts as week 1, and
        // so does a date 10 days ahead, both with 39 left. 290 days is week 41 with none left, and
        // 400 days, 57 weeks, is capped at week 42.
        for ((daysAgo, week, left) in listOf(Triple(100, 14, 26), Triple(6, 1, 39), Triple(-10, 1, 39), Triple(290, 41, 0), Triple(400, 42, 0))) {
            // Measured from now rather than with day(), so each case is an exact number of 24-hour
            // days back.
            Preferences.lastDayOfPeriod = System.currentTimeMillis() - daysAgo * 86_400_000L
            // A new view model for each case, so no value from the previous case remains.
            val viewModel = MainFragmentViewModel()
            viewModel.calculateWeek()
            assertEquals("$daysAgo days", week, Preferences.week)
            assertEquals("$daysAgo days", left, viewModel.weeksLeft.value)
        }
    }

    @Test
    fun nextPeriodAndOvulationAreCountedInDaysAndRemindedTheDayBefore() {
        // Every day of this case is kept inside one year; the new year has its own case below.
        val early = Calendar.getInstance()[Calendar.DAY_OF_YEAR] <= 20
        Preferences.isPregnant = false
        // Early in the year the period is put 3 days ahead so no date falls in last year;
        // otherwise it began 14 days ago and the next one is at +14.
        Preferences.firstDayOfPeriod = day(if (early) 3 else -14)
        Preferences.periodLength = 28
        Preferences.periodDuration = 5
        // Early case: the period after the one at +3 starts at +31, and its window opens 31 - 18 =
        // 13 days out. Otherwise the next period is at +14 and its window opened at 14 - 18 = -4,
        // so today is inside it and 0 days are left.
        val periodIn = if (early) 3 else 14
        val ovulationIn = if (early) 13 else 0 // the window starts 18 days before the next period
        val viewModel = MainFragmentViewModel()
        viewModel.calculateForCurrentMonth()
        idle()
        assertEquals(periodIn, viewModel.menstruationDayLeft.value)
        assertEquals(ovulationIn, viewModel.ovulationDayLeft.value)

        // MainActivity, built on the same preferences, shows the same count on the home page.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val page = main.supportFragmentManager.findFragmentByTag("MainFragment")!!.requireView()
        assertEquals(app.getString(R.string.after_days, "$periodIn"), page.findViewById<TextView>(R.id.tvPeriodDate).text.toString())
        val alarm = shadowOf(main.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The reminder is due at 09:00 the day before the period, for example day(13) when the
        // period is 14 days away, and its intent carries the MENSTRUATION extra.
        assertEquals(day(periodIn - 1), alarm.triggerAtTime)
        assertTrue(shadowOf(alarm.operation).savedIntent.hasExtra("MENSTRUATION"))
    }

    @Test
    fun trimesterFollowsTheWeek() {
        // Weeks 13, 14, 26, 28 and 42 sit on both sides of the trimester edges; 42, past 40, still
        // gets the last trimester's title.
        for ((week, title) in listOf(13 to R.string.hafta1i13, 14 to R.string.hafta14i26, 26 to R.string.hafta14i26,
                28 to R.string.hafta27i40, 42 to R.string.hafta27i40)) {
            Preferences.week = week
            val activity = Robolectric.buildActivity(TrimesterInfoActivity::class.java).setup().get()
            assertEquals("week $week", app.getString(title), activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        }
    }

    @Test
    fun calendarRollsAnOldPeriodForwardAndMarksFourCycles() {
        // A period 26 days ago in a 28-day cycle is moved one cycle on, to day 2, and saved back
        // into preferences.
        Preferences.firstDayOfPeriod = day(-26)
        Preferences.periodLength = 28
        Preferences.periodDuration = 5
        val viewModel = CalendarInfoViewModel()
        viewModel.calculateForCurrentMonth()
        idle()
        assertEquals(day(2), Preferences.firstDayOfPeriod)
        val items = viewModel.monthItems.value!!
        // 119 items, today - 15 to today + 103, hold four period starts, at days 2, 30, 58 and 86.
        assertEquals(119, items.size)
        // item i is today - 15 + i; each cycle is 28 days from day 2
        items.forEachIndexed { i, item ->
            val inCycle = Math.floorMod(i - 15 - 2, 28)
            val expected = when {
                i - 15 < 2 -> ExtraInfoType.NONE
                inCycle < 5 -> ExtraInfoType.MENSTRUATION
                // Period days are cycle days 0 to 4; ovulation starts at 28 - 18 = 10 and runs
                // seven days, to 16.
                inCycle in 10..16 -> ExtraInfoType.OVULATION
                else -> ExtraInfoType.NONE
            }
            assertEquals("item $i", expected, item.extraInfoType)
            assertEquals(i == 15, item.isToday)
        }
        // The day counter runs from 1 to 28 and starts again at 1 with entry 28.
        assertEquals(listOf(1, 28, 1), viewModel.counter.value!!.let { listOf(it[0].count, it[27].count, it[28].count) })
    }

    /**
     * Runs the month calculation, idles for its posted values and returns the strip's marks in
     * order.
     */
    private fun MainFragmentViewModel.strip() = apply { calculateForCurrentMonth(); idle() }.monthItems.value!!.map { it.extraInfoType }

    @Test
    fun aPeriodAMonthAwayCountsAllItsDaysAndIsNotMarkedOnTodaysDate() {
        // next month on today's day of the month (where it has one), as a 35-day cycle keeps it
        val start = Calendar.getInstance().apply { timeInMillis = day(0); add(Calendar.MONTH, 1) }.timeInMillis
        // The start is a month ahead, 28 to 31 days; with a 35-day cycle neither that period,
        // beyond +14, nor its ovulation, 35 - 18 = 17 days after it, reaches the strip.
        Preferences.firstDayOfPeriod = start
        Preferences.periodLength = 35
        Preferences.periodDuration = 5
        val viewModel = MainFragmentViewModel()
        // the strip, today - 15 .. today + 14, holds neither the period nor the ovulation after it
        assertEquals(List(30) { ExtraInfoType.NONE }, viewModel.strip())
        // Days left are the start's distance in days, rounded so that a day not exactly 24 hours
        // long still counts as one.
        assertEquals(Math.round((start - day(0)) / 86_400_000.0).toInt(), viewModel.menstruationDayLeft.value)
    }

    @Test
    fun countsRunOnIntoTheNewYear() {
        // The next January 1st, derived from day(0), so it is at 09:00 as well.
        val newYear = Calendar.getInstance().apply { timeInMillis = day(0); set(get(Calendar.YEAR) + 1, Calendar.JANUARY, 1) }
        // the period ends after New Year's day when that is in reach; its ovulation window starts 38 days after it
        val periodIn = (Math.round((newYear.timeInMillis - day(0)) / 86_400_000.0).toInt() - 2).coerceIn(1, 50)
        Preferences.firstDayOfPeriod = day(periodIn)
        // A 56-day cycle puts the ovulation window 56 - 18 = 38 days after the period start.
        Preferences.periodLength = 56
        Preferences.periodDuration = 5
        val viewModel = MainFragmentViewModel()
        viewModel.strip()
        assertEquals(periodIn, viewModel.menstruationDayLeft.value)
        assertEquals(periodIn + 38, viewModel.ovulationDayLeft.value)
    }

    @Test
    fun aShortCycleMarksItsOwnDatesAndOvulationAfterTheDayItSharesWithThePeriod() {
        // a 22-day cycle: ovulation starts on the period's fifth day, which stays a period day
        Preferences.periodLength = 22
        // From day -2, cells 13 to 17 hold the period and cells 18 to 23 ovulation, since the
        // shared day 4 stays a period day.
        Preferences.periodDuration = 5
        Preferences.firstDayOfPeriod = day(-2)
        MainFragmentViewModel().strip().forEachIndexed { i, type ->
            val expected = when (i - 13) { in 0..4 -> ExtraInfoType.MENSTRUATION; in 5..10 -> ExtraInfoType.OVULATION; else -> ExtraInfoType.NONE }
            assertEquals("cell $i", expected, type)
        }
        // 20 days ahead, whose day of the month the calendar also shows some 10 days ago
        Preferences.firstDayOfPeriod = day(20)
        val calendar = CalendarInfoViewModel()
        calendar.calculateForCurrentMonth()
        idle()
        calendar.monthItems.value!!.forEachIndexed { i, item ->
            val inCycle = Math.floorMod(i - 15 - 20, 22)
            val expected = when {
                i - 15 < 20 -> ExtraInfoType.NONE
                inCycle < 5 -> ExtraInfoType.MENSTRUATION
                inCycle <= 10 -> ExtraInfoType.OVULATION
                else -> ExtraInfoType.NONE
            }
            assertEquals("item $i", expected, item.extraInfoType)
        }
    }
}
