package uz.untec.homiladorlikdavri.util.customview.calendarview.model

/**
 * Which month a day cell belongs to: the month it is shown in, or the month before or after it
 * (the cells that fill the first and last week rows).
 */
enum class DayOwner {
    PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH
}
