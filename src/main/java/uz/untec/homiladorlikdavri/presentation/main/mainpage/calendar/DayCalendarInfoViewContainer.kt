/*
 * Holds the views of one calendar day cell. When the cell is tapped, it fills and expands the
 * activity's bottom sheet with the tapped date, the cycle day count and a pregnancy-chance text.
 * It reads monthFormatter, getWeekDay, bottomSheetBehavior and viewModel from
 * CalendarInfoActivity, so a tap works only after the activity's init has assigned them. The day
 * binder must also have set day before any tap. Both lookups match items by day and zero-based
 * month, ignoring the year.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage.calendar

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.util.Calendar

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.ExtraInfoType
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.CalendarDay
import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.ViewContainer

class DayCalendarInfoViewContainer(
    private val activity: CalendarInfoActivity,
    view: View
) : ViewContainer(view) {

    /**
     * Views are looked up once per container and reused each time the binder rebinds this cell to
     * another day.
     */
    val tvDay = view.findViewById<TextView>(R.id.tvDay)
    val llMain = view.findViewById<ConstraintLayout>(R.id.llMain)
    val tvExtraInfo = view.findViewById<TextView>(R.id.tvExtraInfo)
    val ivExtraInfoType = view.findViewById<ImageView>(R.id.ivExtraInfoType)

    // Will be set when this container is bound. See the dayBinder.
    lateinit var day: CalendarDay

    init {
        view.setOnClickListener {
            // Built on the first of the tapped date's month only to format the month name. The day
            // number comes from day.day instead.
            val cal = Calendar.getInstance()
            cal.set(Calendar.YEAR, day.date.year)
            cal.set(Calendar.MONTH, day.date.month.value-1)
            cal.set(Calendar.DAY_OF_MONTH, 1)

            // For day 15 whose dayOfWeek value is 3, this shows "15", the localized month name,
            // then the Wednesday string. Neighbouring-month cells are labelled with their own
            // date.
            activity.findViewById<TextView>(R.id.tvSelectedDate).text = "${day.day} ${activity.monthFormatter.format(cal.timeInMillis)}, ${activity.getWeekDay(day.date.dayOfWeek.value)}"
            activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // When counter has no value, the text from the previous tap stays. Otherwise it is
            // cleared first, and the last matching item wins.
            activity.viewModel.counter.value?.let { list ->
                activity.findViewById<TextView>(R.id.tvPeriodCount).text = ""
                for (item in list) {
                    // The day's own month, zero-based (a cell of a neighbouring month included),
                    // ignoring the year.
                    if (item.day == day.day && item.month == day.date.monthValue-1) {
                        activity.findViewById<TextView>(R.id.tvPeriodCount).text =
                            "${item.count} ${activity.getString(R.string.sikl_day)}"
                    }
                }

            }

            activity.viewModel.monthItems.value?.let { list ->
                activity.findViewById<TextView>(R.id.tvPregnancyChance).text = ""
                // Days with no matching item leave the text empty. A match of type NONE or
                // MENSTRUATION shows the low-chance text, and any other type shows the high-chance
                // text.
                for (item in list) {
                    if (item.day == day.day && item.month == day.date.monthValue-1) {
                        if (item.extraInfoType != ExtraInfoType.NONE) {
                            if (item.extraInfoType == ExtraInfoType.MENSTRUATION) {
                                activity.findViewById<TextView>(R.id.tvPregnancyChance).text =
                                    activity.getString(R.string.low_percantage_pregnancy)
                            } else {
                                activity.findViewById<TextView>(R.id.tvPregnancyChance).text =
                                     activity.getString(R.string.high_percentage_pregnancy)
                            }
                        } else {
                            activity.findViewById<TextView>(R.id.tvPregnancyChance).text =
                                 activity.getString(R.string.low_percantage_pregnancy)
                        }
                    }
                }

            }

        }
    }
}
