/*
 * Day marking; CalendarInfoViewModel gives MENSTRUATION precedence over OVULATION on overlapping
 * days.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage.models

enum class ExtraInfoType {
    MENSTRUATION,
    OVULATION,
    NONE
}
