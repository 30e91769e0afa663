/*
 * Builds a date-picking dialog in code, without a layout file. onCreateView creates the picker,
 * lets initChild adjust it, then wraps it with Cancel and OK buttons. The picker exists only from
 * onCreateView on, so the bound and selection setters are meant to be called from initChild or
 * later. The chosen date reaches the listener only when OK is tapped.
 */
package uz.untec.homiladorlikdavri.util.dialogs.datepicker

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * A dialog with a date picker and OK/Cancel. Months go in and come out 1-based (1 = January).
 * Subclasses set bounds and the shown date in initChild, which runs once the picker exists.
 */
open class DatePickerDialogFragment : DialogFragment() {

    /**
     * Assigned in onCreateView; the setters below depend on it being initialised.
     */
    protected lateinit var mDatePicker: DatePicker
    /**
     * Optional: when no listener is set, OK just closes the dialog.
     */
    private var onDateChooseListener: OnDateChooseListener? = null

    fun interface OnDateChooseListener {
        fun onDateChoose(year: Int, month: Int, day: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        mDatePicker = DatePicker(context)
        mDatePicker.setShowCurtain(true)
        // Runs after the curtain is set and before the view is returned, so a subclass's bounds
        // and selection are already in place when the dialog first shows.
        initChild()
        return pickerDialogView(context, mDatePicker) {
            // The platform picker's month is 0-based, so 1 is added. The listener is read when OK
            // is tapped, so one set after the dialog opens is still used.
            onDateChooseListener?.onDateChoose(
                mDatePicker.year, mDatePicker.month + 1, mDatePicker.dayOfMonth
            )
        }
    }

    open fun initChild() {}

    fun setMinDateToday() {
        val today = Calendar.getInstance()
        // Clearing the time fields gives the start of today in the default time zone, so the bound
        // covers the whole of today.
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)
        mDatePicker.minDate = today.timeInMillis
    }

    fun setMaxDate(date: Long) {
        mDatePicker.maxDate = date
    }

    fun setMinDate(date: Long) {
        mDatePicker.minDate = date
    }

    /** [month] is 1-based. */
    fun setSelectedDate(year: Int, month: Int, day: Int) {
        // Example: a month argument of 3 becomes the picker's 2, which is March.
        mDatePicker.updateDate(year, month - 1, day)
    }

    fun setOnDateChooseListener(listener: OnDateChooseListener) {
        onDateChooseListener = listener
    }

    /**
     * The picker above a row of Cancel and OK; OK runs [onOk], then both close the dialog.
     */
    private fun pickerDialogView(context: Context, picker: View, onOk: () -> Unit): View {
        val buttons = LinearLayout(context).apply {
            gravity = Gravity.END
            addView(Button(context, null, android.R.attr.borderlessButtonStyle).apply {
                setText(android.R.string.cancel)
                setOnClickListener { dismiss() }
            })
            addView(Button(context, null, android.R.attr.borderlessButtonStyle).apply {
                setText(android.R.string.ok)
                // OK calls onOk before dismissing; Cancel dismisses without reporting a date.
                setOnClickListener {
                    onOk()
                    dismiss()
                }
            })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(picker)
            addView(buttons)
        }
    }
}
