package uz.untec.homiladorlikdavri.util.dialogs.datepicker

import android.content.Context
import android.graphics.Color
import android.widget.TimePicker
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import uz.untec.homiladorlikdavri.R

/**
 * The pickers of the dialogs in this package: the platform pickers, with a "curtain" (a light
 * band of the app colour behind the picker) that can be turned off.
 */
class DatePicker(context: Context) : android.widget.DatePicker(context) {
    fun setShowCurtain(show: Boolean) {
        setBackgroundColor(if (show) curtainColor(context) else Color.TRANSPARENT)
    }
}

class HourAndMinutePicker(context: Context) : TimePicker(context) {
    init {
        setIs24HourView(true)
    }

    fun setShowCurtain(show: Boolean) {
        setBackgroundColor(if (show) curtainColor(context) else Color.TRANSPARENT)
    }
}

private fun curtainColor(context: Context) =
    ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.colorPrimary), 0x22)
