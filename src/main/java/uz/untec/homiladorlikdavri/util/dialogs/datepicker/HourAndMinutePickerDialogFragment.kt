/*
 * Builds the dialog's whole content view in code with no layout to inflate. Each onCreateView
 * makes a fresh picker, sets it up, hands it to initChild and returns that same picker as the
 * view.
 */
package uz.untec.homiladorlikdavri.util.dialogs.datepicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A dialog with a 24-hour time picker; subclasses adjust it in initChild.
 */
open class HourAndMinutePickerDialogFragment : DialogFragment() {

    protected lateinit var mHourAndMinutePicker: HourAndMinutePicker

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mHourAndMinutePicker = HourAndMinutePicker(requireContext())
        mHourAndMinutePicker.setShowCurtain(true)
        // initChild runs after the picker exists and before it is returned, so overrides can read
        // and change mHourAndMinutePicker.
        initChild()
        return mHourAndMinutePicker
    }

    open fun initChild() {}
}
