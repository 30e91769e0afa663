/*
 * Holds a month header view and exposes its month-and-year text view, found once by id at
 * construction.
 */
package uz.untec.homiladorlikdavri.util.customview.calendarview.calendar

import android.view.View
import android.widget.TextView

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.ViewContainer

class MonthHeaderCalendarInfoContainer(view: View):ViewContainer(view) {
    val tvMonthYear: TextView = view.findViewById(R.id.tvMonthYear)
}
