/*
 * Holds one calendar day cell's views: the day number text and the left and right side views,
 * found once by id. Clicks on the day text go to whatever listener is set at that moment, and none
 * is set by default.
 */
package uz.untec.homiladorlikdavri.util.customview.calendarview.calendar

import android.view.View
import android.widget.TextView

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.ViewContainer

class DayViewContainer(view: View) : ViewContainer(view) {
    val tvDay: TextView = view.findViewById(R.id.calendarDayText)
    val viewLeft: View = view.findViewById(R.id.viewLeft)
    val viewRight: View = view.findViewById(R.id.viewRight)
    /**
     * While null, day clicks are ignored.
     */
    var listener: OnDayClickListener? = null

    interface OnDayClickListener {
        fun onDayClicked()
    }

    init {
        tvDay.setOnClickListener {
            listener?.onDayClicked()
        }
    }
}
