/*
 * Date picker dialog that, after the parent's setup, applies bounds and a starting date read from
 * its arguments. The factories fill the arguments bundle and initChild reads it back, so a
 * constraint takes effect only through these keys.
 */
package uz.untec.homiladorlikdavri.util.dialogs.datepicker

import androidx.core.os.bundleOf

class CustomDatePickerDialogFragment: DatePickerDialogFragment() {
    override fun initChild() {
        super.initChild()
        if (arguments?.getBoolean(MIN_DATE_TODAY) == true) {
            setMinDateToday()
        }
        // A stored 0 means no limit, because getInstance writes MAX_DATE and MIN_DATE only for
        // non-null values and getLong then falls back to 0.
        arguments?.getLong(MAX_DATE, 0L)?.let {
            if (it != 0L) {
                setMaxDate(it)
            }
        }
        arguments?.getLong(MIN_DATE, 0L)?.let {
            if (it != 0L) {
                setMinDate(it)
            }
        }
        // The SELECTED_DATE flag guards this step, not the date fields, so a year, month or day of
        // 0 from getInstance is still applied.
        if (arguments?.getBoolean(SELECTED_DATE) == true) {
            requireArguments().run {
                setSelectedDate(getInt(YEAR), getInt(MONTH), getInt(DAY))
            }
        }
        mDatePicker.setShowCurtain(false)
    }

    // Callers name the listener through this class; Kotlin does not inherit nested types.
    fun interface OnDateChooseListener : DatePickerDialogFragment.OnDateChooseListener

    companion object {
        const val MIN_DATE_TODAY = "MIN_DATE_TODAY"
        const val SELECTED_DATE = "SELECTED_DATE"
        const val YEAR = "YEAR"
        const val MONTH = "MONTH"
        const val DAY = "DAY"
        const val MAX_DATE = "MAX_DATE"
        const val MIN_DATE = "MIN_DATE"
        fun getInstanceMinDateToday(): CustomDatePickerDialogFragment = CustomDatePickerDialogFragment().apply {
            arguments = bundleOf(
                MIN_DATE_TODAY to true
            )
        }
        fun getInstance(
            year: Int, month: Int, day: Int, maxDate: Long? = null,
            minDate: Long? = null): CustomDatePickerDialogFragment = CustomDatePickerDialogFragment().apply {
            arguments = bundleOf(
                SELECTED_DATE to true,
                YEAR to year,
                MONTH to month,
                DAY to day
            )
            // putLong adds to the bundle assigned just above, so a null bound leaves its key
            // absent.
            maxDate?.let {
                arguments?.putLong(MAX_DATE, it)
            }
            minDate?.let {
                arguments?.putLong(MIN_DATE, it)
            }
        }
    }
}
