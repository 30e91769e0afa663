/*
 * Shows a scrollable calendar that runs from the month before the current one to three months
 * after it. Days of each displayed month are numbered, today is highlighted, and days matched in
 * the view model's monthItems are marked for menstruation or ovulation. Each time monthItems
 * emits, the whole calendar is rebound so the day binder rereads the list. A hidden bottom sheet,
 * the view model, the month formatter and getWeekDay are all used by DayCalendarInfoViewContainer
 * when a day is tapped, so init must assign them before any tap is handled.
 */
package uz.untec.homiladorlikdavri.presentation.main.mainpage.calendar

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.temporal.WeekFields

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.ExtraInfoType
import uz.untec.homiladorlikdavri.util.customview.calendarview.CalendarView
import uz.untec.homiladorlikdavri.util.customview.calendarview.calendar.MonthHeaderCalendarInfoContainer
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.CalendarDay
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.CalendarMonth
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.DayOwner
import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.DayBinder
import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.MonthHeaderFooterBinder
import uz.untec.toolkit.extensions.capitalizeFirstChar
import uz.untec.toolkit.extensions.hide
import uz.untec.toolkit.extensions.show

class CalendarInfoActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_calendar_info

    /**
     * Assigned in init and read both by the day binder and by the day containers' click handlers.
     */
    lateinit var viewModel: CalendarInfoViewModel

    /**
     * Public so that tapped day containers can expand the sheet.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>

    /**
     * "LLLL" gives the full standalone month name. The locale is read from Preferences.language
     * when the activity is created, so changing the language affects only a newly created
     * activity.
     */
    val monthFormatter = SimpleDateFormat("LLLL", Locale(Preferences.language))

    override fun init(savedInstanceState: Bundle?) {

        setStatusBarColorLightTheme(ContextCompat.getColor(this, R.color.white))
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<FrameLayout>(R.id.bottomSheet))
        // Hiding is enabled first so the sheet can start in the hidden state and appear only when
        // a day is tapped.
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Scoped to this activity, so the same view model and its data survive configuration
        // changes.
        viewModel = ViewModelProvider(this)[CalendarInfoViewModel::class.java]

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        val today = LocalDate.now()
        val month = YearMonth.now()
        // The minimal-days value does not matter here. Only the first day of the week, Monday, is
        // passed to the calendar.
        val firstDayOfWeek = WeekFields.of(DayOfWeek.MONDAY, 7).firstDayOfWeek


        findViewById<CalendarView>(R.id.calendarView)?.apply {
            // For a current month M, the range covers M-1 through M+3, five months in all.
            // YearMonth arithmetic crosses year boundaries, so January starts from the previous
            // December.
            val startMonth = month.minusMonths(1)
            val endMonth = month.plusMonths(3)

            setup(startMonth, endMonth, firstDayOfWeek)
            // Must run after setup, because the months to scroll to exist only once the range is
            // set.
            scrollToMonth(month)

            dayBinder = object : DayBinder<DayCalendarInfoViewContainer> {
                override fun create(view: View): DayCalendarInfoViewContainer {
                    return DayCalendarInfoViewContainer(this@CalendarInfoActivity, view)
                }

                override fun bind(container: DayCalendarInfoViewContainer, day: CalendarDay) {
                    container.day = day
                    // Day containers are reused across cells, so what a former day left is cleared
                    // first. Only days of the displayed month get a number, background and marks.
                    container.tvDay.text = ""
                    container.llMain.background = null
                    container.tvExtraInfo.text = ""
                    container.ivExtraInfoType.hide()
                    // Cells belonging to a neighbouring month stay blank and unmarked, but they
                    // can still be tapped.
                    if (day.owner == DayOwner.THIS_MONTH) {
                        container.tvDay.text = day.day.toString()
                        // today is captured once in init. If the activity stays open past
                        // midnight, the highlight stays on the old day.
                        if (day.date == today){
                            container.llMain.setBackgroundResource(R.drawable.item_calendar_info_selected_bg)
                        }else{
                            container.llMain.background = null
                        }
                        // If monthItems has no value yet, days are drawn without marks. The loop
                        // does not stop at the first match, so a later matching item overwrites an
                        // earlier one.
                        viewModel.monthItems.value?.let { list ->
                            for (item in list) {
                                // Items are matched by day and zero-based month only, ignoring the
                                // year. For example, a March cell (monthValue 3) matches items
                                // whose month is 2.
                                if (item.day == day.day && item.month == day.positionYearMonth.monthValue-1) {
                                    if (item.extraInfoType != ExtraInfoType.NONE) {
                                        container.ivExtraInfoType.show()
                                        if (item.extraInfoType == ExtraInfoType.MENSTRUATION) {
                                            container.tvExtraInfo.text = context.getString(R.string.menstruation_day)
                                            container.tvExtraInfo.setTextColor(ContextCompat.getColor( this@CalendarInfoActivity,R.color.red))
                                            container.ivExtraInfoType.setImageResource(R.drawable.ic_blood_drop_red)
                                        } else {
                                            container.tvExtraInfo.text = context.getString(R.string.ovulation)
                                            container.tvExtraInfo.setTextColor(ContextCompat.getColor( this@CalendarInfoActivity,R.color.blue))
                                            container.ivExtraInfoType.setImageResource(R.drawable.ic_ovulation_red)
                                        }
                                    } else {
                                        container.tvExtraInfo.text = ""
                                        container.ivExtraInfoType.hide()
                                    }
                                }
                            }

                        }
                    }
                }
            }

            monthHeaderBinder = object : MonthHeaderFooterBinder<MonthHeaderCalendarInfoContainer> {
                override fun bind(
                    container: MonthHeaderCalendarInfoContainer,
                    month: CalendarMonth
                ) {
                    // The calendar is built only so the formatter can produce this month's name.
                    // Setting day 1 keeps the date valid: with today's day of month at 31, a
                    // February target would otherwise roll into March.
                    val cal = Calendar.getInstance()
                    cal.set(Calendar.YEAR, month.year)
                    // CalendarMonth counts months from 1 but Calendar.MONTH counts from 0, so
                    // month 1 becomes 0 (January).
                    cal.set(Calendar.MONTH, month.month - 1)
                    cal.set(Calendar.DAY_OF_MONTH, 1)

                    val monthName = monthFormatter.format(cal.timeInMillis) + " " + month.yearMonth.year
                    container.tvMonthYear.text =
                        monthName.capitalizeFirstChar()

                }

                override fun create(view: View): MonthHeaderCalendarInfoContainer {
                    return MonthHeaderCalendarInfoContainer(view)
                }
            }
        }


        // Data
        viewModel.calculateForCurrentMonth()
        viewModel.monthItems.observe(this) { list ->
            findViewById<CalendarView>(R.id.calendarView)?.notifyCalendarChanged()
        }
    }

    /**
     * Expects DayOfWeek.value numbering, where 1 is Monday and 7 is Sunday. Any other value
     * returns an empty string.
     */
    fun getWeekDay(value: Int): String {
        return when (value) {
            1 -> {
                getString(R.string.monday)
            }
            2 -> {
                getString(R.string.tuesday)
            }
            3 -> {
                getString(R.string.wednesday)
            }
            4 -> {
                getString(R.string.thursday)
            }
            5 -> {
                getString(R.string.friday)
            }
            6 -> {
                getString(R.string.saturday)
            }
            7 -> {
                getString(R.string.sunday)
            }
            else -> ""
        }
    }
}
