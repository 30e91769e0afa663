package uz.untec.homiladorlikdavri.util.customview.calendarview.ui

import android.view.View
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.CalendarMonth

/**
 * create() is called once for each inflated header view, bind() each time it shows a month.
 */
interface MonthHeaderFooterBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, month: CalendarMonth)
}
