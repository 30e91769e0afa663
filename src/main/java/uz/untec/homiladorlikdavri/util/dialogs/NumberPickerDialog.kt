/*
 * Dialog fragment that lets the user pick an integer between bounds from its arguments, optionally
 * shown as string labels, and hands the choice to a listener. The companion factory stores MAX and
 * MIN in the arguments, while labels and the starting value come from properties that callers set
 * on the instance. onViewCreated reads all of them once and wires both buttons, so the starting
 * value must be set before the view is built, while labels can still change afterwards.
 */
package uz.untec.homiladorlikdavri.util.dialogs

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.util.customview.CustomButton

class NumberPickerDialog: DialogFragment() {
    private var listener: NumberPickerListener? = null
    var array: Array<String>? = null
    var def: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Status and navigation bar colors are window calls only from API 21 on, so older devices
        // keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.statusBarColor = ResourcesCompat.getColor(resources, R.color.black, null);
            dialog?.window?.navigationBarColor = ResourcesCompat.getColor(resources, R.color.black, null)
        }
        return inflater.inflate(R.layout.dialog_number_picker, container, false)
    }



    var displayedValuest: Array<String>?
        get() = array
        set(array) {
            // Before the view exists only the field is stored and onViewCreated applies it; once
            // the view is up the picker is updated at once.
            this.array = array
            view?.findViewById<NumberPicker>(R.id.picker)?.displayedValues = array
        }

    var defaultValue: Int?
        get() = def
        set(def) {
            this.def = def
        }

    fun setListener(listener: NumberPickerListener) {
        this.listener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing arguments fall back to 0, so an instance built without getInstance offers the
        // single value 0. The range is set before the labels so each label lines up with one value
        // from min to max.
        requireView().findViewById<NumberPicker>(R.id.picker).maxValue = arguments?.getInt(MAX) ?: 0
        requireView().findViewById<NumberPicker>(R.id.picker).minValue = arguments?.getInt(MIN) ?: 0
        array?.let {
            requireView().findViewById<NumberPicker>(R.id.picker)?.displayedValues = it
        }
        def?.let {
            requireView().findViewById<NumberPicker>(R.id.picker).value = it
        } ?: kotlin.run {
            requireView().findViewById<NumberPicker>(R.id.picker).value = requireView().findViewById<NumberPicker>(R.id.picker).minValue
        }
        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<CustomButton>(R.id.btnSelect).setOnClickListener {
            // The listener gets the picker's integer value, not the label: with min 1, choosing
            // the first label in the array reports 1.
            listener?.onSelected(requireView().findViewById<NumberPicker>(R.id.picker).value)
            dismiss()
        }
    }

    override fun getTheme(): Int = R.style.BaseDialogTheme
    
    companion object {
        const val MIN = "MIN"
        const val MAX = "MAX"
        fun getInstance(max: Int, min: Int): NumberPickerDialog {
            return NumberPickerDialog().apply {
                arguments = bundleOf(
                    MAX to max,
                    MIN to min
                )
            }
        }
    }

    interface NumberPickerListener {
        fun onSelected(value: Int)
    }
}
