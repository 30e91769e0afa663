/*
 * Derives the main page state from the period and pregnancy values kept in Preferences and
 * publishes it through LiveData for a fragment to observe. Construction sets the mode from the
 * pregnancy flag. For pregnancy, calculateWeek turns the time since the last period into a clamped
 * week number, stores it back into Preferences and then loads that week's info from the interactor
 * as a flow. For planning, calculateForCurrentMonth rolls the stored period start forward, marks
 * period and ovulation days on a 30-day strip around today and posts the day counts until each.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage

import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import uz.global.toolkit.utils.SingleLiveEvent
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.interactor.WeekInfoInteractor
import uz.untec.homiladorlikdavri.domain.interactor.WeekInfoInteractorImpl
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.ExtraInfoType
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.MainPageMode
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.MonthItem
import uz.untec.homiladorlikdavri.util.PregnancyConvertUtil
import uz.untec.toolkit.extensions.epochDay
import uz.untec.toolkit.extensions.monthFormatter

class MainFragmentViewModel : BaseViewModel() {

    val mode = MutableLiveData<MainPageMode>()
    val monthItems = MutableLiveData<List<MonthItem>>()
    val currentCalendarPosition = MutableLiveData<Int>()
    /**
     * Days until the ovulation window and until the next period, each 0 while today falls inside
     * it.
     */
    val ovulationDayLeft = MutableLiveData<Int>()
    val menstruationDayLeft = MutableLiveData<Int>()
    val weeksLeft = MutableLiveData<Int>()
    val currentMonth = MutableLiveData<Int>()
    /**
     * Built on first access rather than together with the view model.
     */
    val interactor: WeekInfoInteractor by lazy { WeekInfoInteractorImpl() }
    val weekInfo = MutableLiveData<WeekInfo>()
    /**
     * Reads the flag on each call; init runs it once, so a later change of the flag needs another
     * call.
     */
    fun setMode() {
        mode.value = if (Preferences.isPregnant) MainPageMode.PREGNANT else MainPageMode.PLANING
    }
    /**
     * Raised on every calculateWeek run, after the new week has been stored in Preferences.
     */
    val restartNotify = SingleLiveEvent<Boolean>()
    /**
     * Carries the pair of days until the period and days until ovulation, from
     * calculateForCurrentMonth.
     */
    val restartPlaningNotify = SingleLiveEvent<Pair<Int, Int>>()

    init {
        setMode()
    }

    /**
     * Uses the week stored in Preferences, so callers must save the week first; editions other
     * than the Uzbek one always request the ru content. Null emissions are dropped, so weekInfo
     * keeps its previous value.
     */
    private fun getWeeKInfo() {
        vmScope.launch {
            interactor.getWeekInfo(
                Preferences.week,
                if (HomiladorlikDavriApplication.isUzbekEdition()) Preferences.language else "ru"
            )
                .collect {
                    if (it != null)
                        weekInfo.postValue(it)
                }
        }
    }

    fun calculateWeek() {
        val diffInSeconds = (System.currentTimeMillis() - Preferences.lastDayOfPeriod) / 1000
        // Integer division truncates to whole weeks: 100 days elapsed give 14, and fewer than 7
        // days give 0, which the clamp below lifts to week 1.
        val diff = diffInSeconds / 60 / 60 / 24 / 7
        diff.let {
            val week = if (it < 1) 1 else if (it > 42) 42 else it.toInt()
            Preferences.week = week
            restartNotify.value = true
            // Counts down to week 40 and floors at 0, so weeks 41 and 42 both show 0; week 14
            // gives 26.
            weeksLeft.value = if ((40 - week) < 0) 0 else 40 - week
            currentMonth.value = PregnancyConvertUtil.inMonth(week)
            // Must follow the Preferences.week write above, since the fetch reads the week from
            // there.
            getWeeKInfo()
        }
    }

    companion object {
        /**
         * Number of consecutive days marked as the ovulation window.
         */
        private const val OVULATION_DURATION = 7
    }


    fun calculateForCurrentMonth() {
        // The calendar strip starts 15 days before today
        val calendarCurrent = Calendar.getInstance()
        val now = Calendar.getInstance()
        calendarCurrent.add(Calendar.DAY_OF_MONTH, -15)
        val firstDayOfPeriodCalendar = Calendar.getInstance().also {
            it.time = Date(Preferences.firstDayOfPeriod)
        }

        // Only a start at or before the strip's first day is rolled forward, by whole cycles until
        // it passes now; a start 40 days ago with a 28-day cycle moves to 16 days ahead. A start
        // within the last 15 days, or in the future, is kept as it is.
        if (Preferences.firstDayOfPeriod <= calendarCurrent.timeInMillis) {
            while (firstDayOfPeriodCalendar.timeInMillis <= now.timeInMillis)
                firstDayOfPeriodCalendar.add(Calendar.DAY_OF_MONTH, Preferences.periodLength)

            // The rolled-forward start is saved, so later calls begin from it.
            Preferences.firstDayOfPeriod = firstDayOfPeriodCalendar.timeInMillis

        }
        // Copies the period start before the loop below moves firstDayOfPeriodCalendar; with a
        // 28-day cycle the window begins 10 days after the start.
        val ovulationDayCalendar = Calendar.getInstance().also {
            it.timeInMillis = firstDayOfPeriodCalendar.timeInMillis
        }

        // Ovulation window starts 18 days before the following period
        ovulationDayCalendar.add(Calendar.DAY_OF_MONTH, Preferences.periodLength - 18)
        val menstruationDays = mutableListOf<Int>()
        repeat(Preferences.periodDuration) {
            menstruationDays.add(firstDayOfPeriodCalendar.epochDay())
            // The last step is skipped, so the calendar stays on the final period day. The
            // day counts below measure from that day.
            if (it != Preferences.periodDuration - 1)
                firstDayOfPeriodCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        val ovulationDays = mutableListOf<Int>()
        repeat(OVULATION_DURATION) {
            ovulationDays.add(ovulationDayCalendar.epochDay())
            if (it != OVULATION_DURATION - 1)
                ovulationDayCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        // Counts days to the next period start from the final period day held in the calendar.
        // With a 5-day period, a 28-day cycle and the last period day at epoch day 100 (start 96),
        // today 110 gives -10+28-5+1 = 14, the distance to day 124, and today 90 gives 10-5+1 = 6,
        // the distance to day 96.
        val diffDays: Int
        if (now.epochDay() in menstruationDays) {
            diffDays = 0
        } else {
            diffDays = if (now.epochDay() > firstDayOfPeriodCalendar.epochDay()){
                (firstDayOfPeriodCalendar.epochDay() - now.epochDay())+Preferences.periodLength-Preferences.periodDuration+1
            }else {
                (firstDayOfPeriodCalendar.epochDay() - now.epochDay())-Preferences.periodDuration+1
            }
        }

        // Same counting for ovulation, from the last ovulation day, with the fixed window length
        // and the cycle length.
        val ovulationDayDiff: Int = if (now.epochDay() in ovulationDays) {
            0
        }
      else {
            if (now.epochDay() > ovulationDayCalendar.epochDay()){
                ((ovulationDayCalendar.epochDay() - now.epochDay()) + Preferences.periodLength-OVULATION_DURATION+1)
            }else {
                ((ovulationDayCalendar.epochDay() - now.epochDay()) -OVULATION_DURATION+1)
            }
        }
        // postValue hands the values to the main thread later, so observers may receive them after
        // this method returns.
        restartPlaningNotify.postValue(Pair(diffDays, ovulationDayDiff))
        menstruationDayLeft.postValue(diffDays)
        ovulationDayLeft.postValue(ovulationDayDiff)
        var menstruationIndex = 0
        var ovulationIndex = 0
        val items = mutableListOf<MonthItem>()
        var selectedPos = 0
        // Builds 30 cells starting 15 days before today; the today flag compares only the day of
        // month, which cannot repeat within this span, so today's cell is index 15.
        for (i in 1 until 31) {
            var type = ExtraInfoType.NONE
            // The index advances only on a match, so marked days must appear in strip order.
            // Menstruation takes precedence over ovulation on the same cell, whose ovulation day is
            // still used up.
            if (menstruationIndex < Preferences.periodDuration) {
                if (calendarCurrent.epochDay() == menstruationDays[menstruationIndex]) {
                    menstruationIndex++
                    type = ExtraInfoType.MENSTRUATION
                }
            }
            if (ovulationIndex < OVULATION_DURATION) {
                if (calendarCurrent.epochDay() == ovulationDays[ovulationIndex]) {
                    ovulationIndex++
                    if (type != ExtraInfoType.MENSTRUATION) type = ExtraInfoType.OVULATION
                }
            }
            items.add(
                MonthItem(
                    calendarCurrent.timeInMillis.monthFormatter(Locale(Preferences.language)),
                    calendarCurrent.get(Calendar.DAY_OF_MONTH),
                    calendarCurrent.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH),
                    type
                )
            )

            // Records today's cell index, which is posted as currentCalendarPosition.
            if (calendarCurrent.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))
                selectedPos = i - 1
            calendarCurrent.add(Calendar.DAY_OF_MONTH, 1)
        }
        monthItems.postValue(items)
        currentCalendarPosition.postValue(selectedPos)
    }
}
