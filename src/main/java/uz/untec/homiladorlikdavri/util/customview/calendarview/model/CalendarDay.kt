package uz.untec.homiladorlikdavri.util.customview.calendarview.model

import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth

/**
 * One day cell. positionYearMonth is the month whose grid shows the cell, which differs from the
 * date's own month for PREVIOUS_MONTH and NEXT_MONTH cells.
 */
data class CalendarDay(val date: LocalDate, val owner: DayOwner) {
    val day: Int
        get() = date.dayOfMonth

    val positionYearMonth: YearMonth
        get() = when (owner) {
            DayOwner.PREVIOUS_MONTH -> YearMonth.from(date).plusMonths(1)
            DayOwner.THIS_MONTH -> YearMonth.from(date)
            DayOwner.NEXT_MONTH -> YearMonth.from(date).minusMonths(1)
        }
}
