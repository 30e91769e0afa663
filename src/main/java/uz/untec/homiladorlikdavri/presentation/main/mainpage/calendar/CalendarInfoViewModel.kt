/*
 * Builds a 119-day calendar strip that starts 15 days before today, plus a per-day cycle counter,
 * from the period settings in Preferences. It publishes them through monthItems and counter.
 * calculateForCurrentMonth first rolls an old stored period start forward past today and saves it.
 * It then lists four cycles of menstruation days and four 7-day ovulation windows as ascending
 * epoch days, and walks the strip once against both lists.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage.calendar

import androidx.lifecycle.MutableLiveData
import java.util.Calendar
import java.util.Date
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.ExtraInfoType
import uz.untec.toolkit.extensions.epochDay

class CalendarInfoViewModel : BaseViewModel() {
    /**
     * Filled with postValue, so observers receive it later on the main thread rather than during
     * the call.
     */
    val monthItems = MutableLiveData<List<CalendarInfoItem>>()
    val counter = MutableLiveData<List<CounterItem>>()

    fun calculateForCurrentMonth() {
        // Kalendar bugundan 15 kun oldindan boshlanadi
        val calendarCurrent = Calendar.getInstance()
        val calendarToday = Calendar.getInstance()
        calendarCurrent.add(Calendar.DAY_OF_MONTH, -15)
        val periodStart = Calendar.getInstance()
        periodStart.time = Date(Preferences.firstDayOfPeriod)
        // Rolls forward only when the stored start is at least 15 days back, compared in
        // milliseconds; otherwise the stored date is used unchanged.
        if (Preferences.firstDayOfPeriod <= calendarCurrent.timeInMillis) {
            // Steps whole cycles until the start is after now. For example, a start 40 days ago
            // with length 28 becomes 12 days ago, then 16 days ahead. periodLength must be
            // positive for this loop to end.
            while (periodStart.timeInMillis <= calendarToday.timeInMillis) {
                periodStart.add(Calendar.DAY_OF_MONTH, Preferences.periodLength)
            }
            // Saved so the counter below, which reads Preferences.firstDayOfPeriod, starts at this
            // rolled-forward date.
            Preferences.firstDayOfPeriod = periodStart.timeInMillis
        }
        val ovulationStart = Calendar.getInstance()
        ovulationStart.timeInMillis = periodStart.timeInMillis
        // Ovulyatsiya oralig'i keyingi hayzdan 18 kun oldin boshlanadi
        ovulationStart.add(Calendar.DAY_OF_MONTH, Preferences.periodLength - 18)
        val menstruationDays = ArrayList<Int>()
        //Barcha hayzlar sanasini hisoblaymiz
        repeat(4) {
            // Records periodDuration consecutive days; the gap added below then puts each next
            // start exactly periodLength days after the previous one.
            repeat(Preferences.periodDuration) {
                menstruationDays.add(periodStart.epochDay())
                periodStart.add(Calendar.DAY_OF_MONTH, 1)
            }
            periodStart.add(
                Calendar.DAY_OF_MONTH,
                (Preferences.periodLength - Preferences.periodDuration)
            )
        }
        val counterItems = ArrayList<CounterItem>()
        val counterCalendar = Calendar.getInstance()
        counterCalendar.timeInMillis = Preferences.firstDayOfPeriod

        repeat(4)
        {
            // The inner index gives counts 1 to periodLength, restarting each cycle, so 4 cycles
            // of length 28 give 112 entries.
            repeat(Preferences.periodLength)
            {
                counterItems.add(
                    CounterItem(
                        counterCalendar.get(Calendar.MONTH),
                        counterCalendar.get(Calendar.DAY_OF_MONTH),
                        it + 1
                    )
                )
                counterCalendar.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        counter.postValue(counterItems)
        val ovulationDays = ArrayList<Int>()
        // Ovulyatsiya kunlarini hisoblaymiz
        repeat(4) {
            repeat(7) {
                ovulationDays.add(ovulationStart.epochDay())
                ovulationStart.add(Calendar.DAY_OF_MONTH, 1)
            }
            // Moves to the same offset in the next cycle, keeping the windows periodLength days
            // apart.
            ovulationStart.add(Calendar.DAY_OF_MONTH, (Preferences.periodLength - 7))

        }
        //MENSTRUATSIYA VA OVULYATSIYA KUNLARINI HOZIRGI OY kunlarida
        val monthItemsList = ArrayList<CalendarInfoItem>()
        var menstruationDayIndex = 0
        var ovulationDayIndex = 0
        // 119 days is 17 weeks. An index advances only when a date matches the next expected
        // entry.
        repeat(119) {
            var type = ExtraInfoType.NONE
            // Both lists are ascending, so each day is checked only against the next unmatched
            // entry of each list.
            if (menstruationDayIndex < menstruationDays.size && calendarCurrent.epochDay() == menstruationDays[menstruationDayIndex]) {
                type = ExtraInfoType.MENSTRUATION
                menstruationDayIndex++
            }
            // Menstruation wins on overlap, and the ovulation entry of that day is used up.
            if (ovulationDayIndex < ovulationDays.size && calendarCurrent.epochDay() == ovulationDays[ovulationDayIndex]) {
                if (type != ExtraInfoType.MENSTRUATION) type = ExtraInfoType.OVULATION
                ovulationDayIndex++
            }
            monthItemsList.add(
                CalendarInfoItem(
                    calendarCurrent[Calendar.MONTH],
                    calendarCurrent[Calendar.DAY_OF_MONTH],
                    calendarCurrent[Calendar.DAY_OF_MONTH] == calendarToday[Calendar.DAY_OF_MONTH] &&
                        calendarCurrent[Calendar.MONTH] == calendarToday[Calendar.MONTH],
                    type
                )
            )
            calendarCurrent.add(Calendar.DAY_OF_MONTH, 1)
        }
        monthItems.postValue(monthItemsList)
    }
}
