/*
 * One calendar cell: zero-based Calendar month, day of month, today flag and menstruation or
 * ovulation marking.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage.calendar

import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.ExtraInfoType

data class CalendarInfoItem(
    var month: Int,
    var day: Int,
    var isToday: Boolean = false,
    var extraInfoType: ExtraInfoType = ExtraInfoType.NONE
)
