package uz.untec.homiladorlikdavri.util.customview.calendarview.ui

import android.view.View
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.CalendarDay

/**
 * create() is called once for each inflated day view, bind() each time the cell shows a day.
 */
interface DayBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, day: CalendarDay)
}
