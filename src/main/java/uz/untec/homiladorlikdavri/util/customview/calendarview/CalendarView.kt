/*
 * Builds a scrollable month calendar on top of RecyclerView. setup() turns a month range into
 * CalendarMonth grids, MonthAdapter gives each month a holder, and MonthViewHolder inflates the
 * header and day cells lazily and hands them to the caller's binders. Each inflated view keeps its
 * ViewContainer in its tag, so create() runs once per view and bind() runs on every rebind.
 * Setting either binder, or calling setup(), rebinds all shown months; the list starts empty until
 * setup() is called.
 */
package uz.untec.homiladorlikdavri.util.customview.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.CalendarDay
import uz.untec.homiladorlikdavri.util.customview.calendarview.model.CalendarMonth
import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.DayBinder
import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.MonthHeaderFooterBinder
import uz.untec.homiladorlikdavri.util.customview.calendarview.ui.ViewContainer

/**
 * A vertical list of months between the two months given to setup(). Each month is its header
 * (cv_monthHeaderResource) above week rows of seven day cells (cv_dayViewResource); dayBinder and
 * monthHeaderBinder fill them.
 */
class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Read from the cv_ attributes in init. A monthHeaderResource of 0 means no header is
     * inflated. A holder keeps the views it has already inflated, so later changes reach only
     * newly inflated views.
     */
    var dayViewResource = 0
    var monthHeaderResource = 0

    /**
     * Assigning a binder rebinds every shown month right away, so the new binder fills cells that
     * already exist.
     */
    var dayBinder: DayBinder<*>? = null
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) {
            field = value
            notifyCalendarChanged()
        }

    /**
     * Empty until setup(), so the adapter shows no items before then.
     */
    private var months: List<CalendarMonth> = emptyList()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView, defStyleAttr, 0)
        dayViewResource = a.getResourceId(R.styleable.CalendarView_cv_dayViewResource, 0)
        monthHeaderResource = a.getResourceId(R.styleable.CalendarView_cv_monthHeaderResource, 0)
        a.recycle()
        // The view sets its own vertical layout manager and adapter, so callers only need setup()
        // and the binders.
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
        adapter = MonthAdapter()
    }

    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        val list = ArrayList<CalendarMonth>()
        var month = startMonth
        // Both ends are included: a start three months before the end gives four months, and a
        // start after the end gives an empty list.
        while (month <= endMonth) {
            list.add(CalendarMonth.of(month, firstDayOfWeek))
            month = month.plusMonths(1)
        }
        months = list
        notifyCalendarChanged()
    }

    fun scrollToMonth(month: YearMonth) {
        val position = months.indexOfFirst { it.yearMonth == month }
        // A month outside the setup range is ignored rather than scrolled to.
        if (position != -1) scrollToPosition(position)
    }

    /**
     * Binds every shown day and header again, e.g. after the data the binders read has changed.
     */
    fun notifyCalendarChanged() {
        adapter?.notifyDataSetChanged()
    }

    private inner class MonthAdapter : Adapter<MonthViewHolder>() {
        override fun getItemCount(): Int = months.size

        /**
         * Each holder starts as an empty vertical LinearLayout; bind() adds the header and the
         * week rows later.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
            val root = LinearLayout(parent.context)
            root.orientation = LinearLayout.VERTICAL
            root.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            return MonthViewHolder(root)
        }

        override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
            holder.bind(months[position])
        }
    }

    private inner class MonthViewHolder(val root: LinearLayout) : ViewHolder(root) {
        private var header: View? = null
        private val rows = ArrayList<LinearLayout>()

        @Suppress("UNCHECKED_CAST")
        fun bind(month: CalendarMonth) {
            val inflater = LayoutInflater.from(root.context)
            // The header is inflated once per holder and kept at index 0, above the rows; with no
            // header layout none is made.
            if (header == null && monthHeaderResource != 0) {
                header = inflater.inflate(monthHeaderResource, root, false)
                root.addView(header, 0)
            }
            header?.let { view ->
                val binder = monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?
                if (binder != null) {
                    // The container is cached in the view's tag, so a recycled header reuses it
                    // instead of calling create() again.
                    val container = view.tag as? ViewContainer ?: binder.create(view).also { view.tag = it }
                    binder.bind(container, month)
                }
            }
            // A month spans four to six weeks, so rows are added or hidden as needed.
            while (rows.size < month.weekDays.size) {
                val row = LinearLayout(root.context)
                row.orientation = LinearLayout.HORIZONTAL
                repeat(7) {
                    val dayView = inflater.inflate(dayViewResource, row, false)
                    // Width 0 with weight 1 splits the row into seven equal cells; the height from
                    // the inflated layout is kept.
                    dayView.layoutParams = LinearLayout.LayoutParams(0, dayView.layoutParams.height, 1f)
                    row.addView(dayView)
                }
                // Rows are only ever added. A holder that once showed a six-week month keeps six
                // rows and hides the extra ones for shorter months.
                rows.add(row)
                root.addView(row)
            }
            // The container type is unknown here; the cast lets the result of create() be passed
            // back to bind().
            val binder = dayBinder as DayBinder<ViewContainer>?
            rows.forEachIndexed { index, row ->
                row.visibility = if (index < month.weekDays.size) View.VISIBLE else View.GONE
                // Hidden rows are not bound, and with no day binder the cells stay as they were
                // inflated.
                if (index < month.weekDays.size && binder != null) {
                    // Each week row holds seven days, matching the seven children added to every
                    // row.
                    month.weekDays[index].forEachIndexed { i, day: CalendarDay ->
                        val view = row.getChildAt(i)
                        val container = view.tag as? ViewContainer ?: binder.create(view).also { view.tag = it }
                        binder.bind(container, day)
                    }
                }
            }
        }
    }
}
