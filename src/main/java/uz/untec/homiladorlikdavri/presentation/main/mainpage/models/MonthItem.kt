/*
 * Same fields as CalendarInfoItem, but the month is a String.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage.models

data class MonthItem(
    var month: String,
    var day: Int,
    var isToday: Boolean = false,
    var extraInfoType: ExtraInfoType = ExtraInfoType.NONE
)
