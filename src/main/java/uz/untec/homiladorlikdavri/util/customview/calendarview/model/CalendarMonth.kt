package uz.untec.homiladorlikdavri.util.customview.calendarview.model

import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth

/**
 * A month as week rows of seven days, each row starting on the first day of the week. The first
 * and last rows are filled with days of the neighbouring months.
 */
data class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>) {
    val year: Int
        get() = yearMonth.year

    /**
     * 1-based, January is 1.
     */
    val month: Int
        get() = yearMonth.monthValue

    companion object {
        fun of(yearMonth: YearMonth, firstDayOfWeek: DayOfWeek): CalendarMonth {
            val firstDay = yearMonth.atDay(1)
            val lastDay = yearMonth.atEndOfMonth()
            var date = firstDay.minusDays(((firstDay.dayOfWeek.value - firstDayOfWeek.value + 7) % 7).toLong())
            val weeks = ArrayList<List<CalendarDay>>()
            while (!date.isAfter(lastDay)) {
                val week = ArrayList<CalendarDay>()
                repeat(7) {
                    val owner = when {
                        date.isBefore(firstDay) -> DayOwner.PREVIOUS_MONTH
                        date.isAfter(lastDay) -> DayOwner.NEXT_MONTH
                        else -> DayOwner.THIS_MONTH
                    }
                    week.add(CalendarDay(date, owner))
                    date = date.plusDays(1)
                }
                weeks.add(week)
            }
            return CalendarMonth(yearMonth, weeks)
        }
    }
}
