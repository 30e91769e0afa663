/*
 * Checks what the home screens show and open in Robolectric. These cover the pregnant page with
 * its week numbers, database text and reminder alarm, and the planning page's 30-day strip of
 * period and ovulation marks. They also cover the cycle calendar with its day cells and bottom
 * sheet, and the bottom navigation with badges and the new-question banner. Before each test
 * Home.prepare gives a fresh database and WorkManager and the data is marked as filled. Each test
 * then sets period preferences relative to today, using Home.day for 09:00 timestamps, and either
 * opens MainActivity through home() or builds CalendarInfoActivity directly.
 */
package uz.untec.homiladorlikdavri.home

import android.app.AlarmManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.temporal.ChronoUnit
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.home.Home.day
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.home.Home.next
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewMessage
import uz.untec.homiladorlikdavri.presentation.NewQuestion
import uz.untec.homiladorlikdavri.presentation.hotlines.HotlinesActivity
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.main.mainpage.adapter.CurrentMonthAdapter
import uz.untec.homiladorlikdavri.presentation.main.mainpage.calendar.CalendarInfoActivity
import uz.untec.homiladorlikdavri.presentation.main.mainpage.calendar.DayCalendarInfoViewContainer
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.ExtraInfoType
import uz.untec.homiladorlikdavri.presentation.settings.SettingsActivity
import uz.untec.homiladorlikdavri.presentation.trimesterinfo.TrimesterInfoActivity
import uz.untec.homiladorlikdavri.presentation.weekinfo.WeekInfoActivity
import uz.untec.homiladorlikdavri.util.customview.calendarview.CalendarView
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.CalendarDay
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.DayOwner
import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.DayBinder

/** The home page in both modes, the cycle calendar, week and trimester info, the bottom navigation. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun database() {
        Home.prepare()
        // Marks setup as done, so MainActivity builds the home page that home() looks up.
        Preferences.dataFilled = true
    }

    /**
     * Sets up MainActivity and idles so the home fragment is added and its first values are
     * posted, then returns the activity with the view of the fragment tagged MainFragment.
     */
    private fun home(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main to main.supportFragmentManager.findFragmentByTag("MainFragment")!!.requireView()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun pregnantHomeShowsTheWeekFromTheLocalDatabaseAndOpensWeekAndTrimesterInfo() {
        // The period was 100 days ago, 14 whole weeks (98 days) and 2: week 14, month 4, and 40 -
        // 14 = 26 weeks left.
        Preferences.isPregnant = true
        Preferences.lastDayOfPeriod = day(-100)
        val (main, page) = home() // offlineDatasVersion is 0, so the week data worker runs
        assertEquals("14", text(page, R.id.tvWeekNumber))
        assertEquals("4 oy", text(page, R.id.tvMonth))
        assertEquals("26 hafta qoldi", text(page, R.id.tvWeeksLeft))
        // The picture follows the month, so month 4 shows main_girl_4.
        assertEquals(R.drawable.main_girl_4, shadowOf(page.findViewById<ImageView>(R.id.ivPregnantGirl).drawable).createdFromResId)
        val alarm = shadowOf(main.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The next alarm falls at the start of week 15, 15 * 7 = 105 days after the period date,
        // which is 5 days from now.
        assertEquals(day(-100) + 15 * 7 * 86_400_000L, alarm.triggerAtTime)
        // Height and weight come from the database the worker fills, so the test waits for them
        // and then compares them with the Uzbek row for week 14.
        waitFor("week 14 from the database") { text(page, R.id.tvHeight).isNotEmpty() }
        val row = runBlocking { LocalDatabase.instanceDatabase.weekInfoDao().getAllWeekInfo() }
            .first { it.week == 14 && it.language == "uz" }
        assertEquals(row.length, text(page, R.id.tvHeight))
        assertEquals(row.weight, text(page, R.id.tvWeight))
        // the week's own quote under it
        assertTrue(text(page, R.id.tvInfoText).isNotBlank())
        // The stored quote is wrapped in paragraph tags that the page does not show.
        assertEquals(row.quota.removeSurrounding("<p>", "</p>"), text(page, R.id.tvInfoText).trim())
        // The trimester text for weeks 14 to 26 is shown on one line, with its line breaks
        // replaced by ". ".
        assertEquals(app.getString(R.string.xafsiz14i26).replace("\n", ". "), text(page, R.id.tvTrimestrInfo))

        page.findViewById<View>(R.id.llWeekInfo).performClick()
        // Week info fills its fields asynchronously, hence the wait before its size text is read.
        val week = next(main, WeekInfoActivity::class.java)
        waitFor("week info") { week.findViewById<TextView>(R.id.tvHeight).text.isNotEmpty() }
        assertTrue(text(week.window.decorView, R.id.tvSize).contains(app.getString(R.string.week_title_four_one)))

        page.findViewById<View>(R.id.llTrimestrInfo).performClick()
        val trimester = next(main, TrimesterInfoActivity::class.java)
        assertEquals(app.getString(R.string.hafta14i26), trimester.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The safe-signals section starts collapsed and expands when its header row is clicked.
        assertEquals(View.GONE, trimester.findViewById<View>(R.id.elSafeSignals).visibility)
        trimester.findViewById<View>(R.id.llSafeSignals).performClick()
        assertEquals(View.VISIBLE, trimester.findViewById<View>(R.id.elSafeSignals).visibility)
    }

    @Test
    fun planningHomeMarksPeriodAndOvulationDaysOnTheStrip() {
        Preferences.offlineDatasVersion = 68
        Preferences.isPregnant = false
        // The period began 2 days ago, in a 28-day cycle with 5 period days, so it covers days -2
        // to +2 and today is its third day.
        Preferences.firstDayOfPeriod = day(-2)
        Preferences.periodLength = 28
        Preferences.periodDuration = 5
        val (main, page) = home()
        val items = (page.findViewById<RecyclerView>(R.id.rvCurrentMonth).adapter as CurrentMonthAdapter).items
        // 30 cells, running from today - 15 to today + 14.
        assertEquals(30, items.size)
        // cell i is today - 15 + i: the period is -2..+2, ovulation starts 18 days before the next one
        items.forEachIndexed { i, item ->
            val expected = when (i) {
                in 13..17 -> ExtraInfoType.MENSTRUATION
                in 23..29 -> ExtraInfoType.OVULATION
                else -> ExtraInfoType.NONE
            }
            // Cells 13 to 17 are days -2 to +2; the next period is at +26, so ovulation starts at
            // +26 - 18 = +8, cell 23, and runs seven days to cell 29, the strip's last.
            assertEquals("cell $i", expected, item.extraInfoType)
            assertEquals(i == 15, item.isToday)
        }
        // Today is a period day, so the period line shows that text rather than a countdown.
        assertEquals(app.getString(R.string.menstruation_day), text(page, R.id.tvPeriodDate))
        val strip = page.findViewById<RecyclerView>(R.id.rvCurrentMonth)
        // The strip creates its holders on layout, so the test waits until position 15 has one
        // before clicking it.
        waitFor("today on the strip") { strip.findViewHolderForAdapterPosition(15) != null }
        strip.findViewHolderForAdapterPosition(15)!!.itemView.performClick()
        next(main, CalendarInfoActivity::class.java)
    }

    @Test
    fun calendarMarksTheCycleAndTellsEachDay() {
        Preferences.offlineDatasVersion = 68
        Preferences.firstDayOfPeriod = day(-2)
        Preferences.periodLength = 28
        Preferences.periodDuration = 5
        val calendar = Robolectric.buildActivity(CalendarInfoActivity::class.java).setup().get()
        // Scrolls to the date's month and finds the cell through the container each day view holds
        // as its tag; the THIS_MONTH filter skips the same date shown as a spill-over day of a
        // neighbouring month.
        fun cell(date: LocalDate): DayCalendarInfoViewContainer {
            calendar.findViewById<CalendarView>(R.id.calendarView).scrollToMonth(YearMonth.from(date))
            idle()
            return Home.views(calendar.findViewById<View>(R.id.calendarView)).mapNotNull { it.tag as? DayCalendarInfoViewContainer }
                .first { it.day.date == date && it.day.owner == DayOwner.THIS_MONTH }
        }
        val today = cell(LocalDate.now())
        assertEquals(app.getString(R.string.menstruation_day), today.tvExtraInfo.text.toString())
        assertNotNull(today.llMain.background)
        // Tapping a day expands the bottom sheet with that day's details.
        today.view.performClick()
        idle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, calendar.bottomSheetBehavior.state)
        // Today is cycle day 3, since day 1 was two days ago, and a period day gives a low chance.
        assertEquals("3 " + app.getString(R.string.sikl_day), text(calendar.window.decorView, R.id.tvPeriodCount))
        assertEquals(app.getString(R.string.low_percantage_pregnancy), text(calendar.window.decorView, R.id.tvPregnancyChance))
        // Day +8 is cycle day 11, the first ovulation day (28 - 18 + 1), and it gives a high
        // chance.
        val ovulation = cell(LocalDate.now().plusDays(8))
        assertEquals(app.getString(R.string.ovulation), ovulation.tvExtraInfo.text.toString())
        ovulation.view.performClick()
        assertEquals("11 " + app.getString(R.string.sikl_day), text(calendar.window.decorView, R.id.tvPeriodCount))
        assertEquals(app.getString(R.string.high_percentage_pregnancy), text(calendar.window.decorView, R.id.tvPregnancyChance))
    }

    @Test
    fun bottomNavigationSwitchesScreensShowsBadgesAndTheNewQuestionBanner() {
        Preferences.offlineDatasVersion = 68
        Preferences.isPregnant = true
        Preferences.lastDayOfPeriod = day(-30)
        val (main, _) = home()
        val nav = main.findViewById<BottomNavigationView>(R.id.llBottomNavigation)
        assertFalse(nav.menu.findItem(R.id.navigation_admintask).isVisible)
        fun shown(tag: String) = main.supportFragmentManager.findFragmentByTag(tag)?.isVisible == true
        // Selecting a tab shows its fragment and hides the home one; idle lets that fragment
        // transaction run.
        nav.selectedItemId = R.id.navigation_question
        idle()
        // In this test the questions tab shows ShouldRegisterFragment rather than a question list.
        assertTrue(shown("ShouldRegisterFragment"))
        assertFalse(shown("MainFragment"))
        nav.selectedItemId = R.id.navigation_test
        idle()
        assertTrue(shown("TestsFragment"))
        // A new message posted on the application's event stream puts a visible badge on the
        // personal tab.
        HomiladorlikDavriApplication.eventMessages.postValue(NewMessage("m", "r"))
        idle()
        assertTrue(nav.getBadge(R.id.navigation_personal)!!.isVisible)
        // the banner slides in and leaves by itself: catch it as it is added
        var banner: View? = null
        // Listens on the content view so the banner is caught as it is added, before it goes away
        // by itself.
        main.findViewById<ViewGroup>(android.R.id.content).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) { banner = child.findViewById(R.id.llNewQuestionFrame) }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        HomiladorlikDavriApplication.eventMessages.postValue(NewQuestion())
        ShadowLooper.idleMainLooper()
        assertNotNull(banner)
        nav.selectedItemId = R.id.navigation_personal
        idle()
        assertTrue(shown("OthersFragment"))
        val others = main.supportFragmentManager.findFragmentByTag("OthersFragment")!!.requireView()
        others.findViewById<View>(R.id.llSettings).performClick()
        next(main, SettingsActivity::class.java)
        others.findViewById<View>(R.id.llCalls).performClick()
        // Hotlines is checked only through the started intent, without launching it.
        assertEquals(HotlinesActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDayCellBoundToAnotherDayShowsAndTellsOnlyThatDay() {
        Preferences.offlineDatasVersion = 68
        Preferences.firstDayOfPeriod = day(-2)
        Preferences.periodLength = 28
        Preferences.periodDuration = 5
        val calendar = Robolectric.buildActivity(CalendarInfoActivity::class.java).setup().get()
        idle()
        val view = calendar.findViewById<CalendarView>(R.id.calendarView)
        // as scrolling does, one cell is bound to one day after another
        @Suppress("UNCHECKED_CAST") val binder = view.dayBinder as DayBinder<DayCalendarInfoViewContainer>
        // The first day cell found is reused for every binding below.
        val cell = Home.views(view).firstNotNullOf { it.tag as? DayCalendarInfoViewContainer }
        fun show(date: LocalDate, owner: DayOwner = DayOwner.THIS_MONTH) = binder.bind(cell, CalendarDay(date, owner))
        val sheet = { id: Int -> text(calendar.window.decorView, id) }
        show(LocalDate.now().plusDays(8))
        cell.view.performClick()
        assertEquals(app.getString(R.string.high_percentage_pregnancy), sheet(R.id.tvPregnancyChance))
        // a day before the counted ones: no mark and no chance
        show(LocalDate.now().minusMonths(1).withDayOfMonth(1))
        assertEquals("", cell.tvExtraInfo.text.toString())
        assertEquals(View.GONE, cell.ivExtraInfoType.visibility)
        cell.view.performClick()
        assertEquals("", sheet(R.id.tvPregnancyChance))
        // today, then the next month's first day in this month's last row: blank, and a tap tells that day
        show(LocalDate.now())
        val next = LocalDate.now().plusMonths(1).withDayOfMonth(1)
        show(next, DayOwner.NEXT_MONTH)
        assertEquals(listOf("", ""), listOf(cell.tvDay.text.toString(), cell.tvExtraInfo.text.toString()))
        assertNull(cell.llMain.background)
        cell.view.performClick()
        // Days from today plus 2 give the offset from cycle day 1; for example, a 1st that is 10
        // days away is (10 + 2) % 28 + 1 = cycle day 13.
        val cycleDay = (ChronoUnit.DAYS.between(LocalDate.now(), next).toInt() + 2) % 28 + 1
        assertEquals("$cycleDay " + app.getString(R.string.sikl_day), sheet(R.id.tvPeriodCount))
    }
}
