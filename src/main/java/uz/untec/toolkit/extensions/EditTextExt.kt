package uz.untec.toolkit.extensions

import android.graphics.PorterDuff
import android.widget.EditText

fun EditText.setBottomLineColor(color: Int) {
    // mutate() keeps this color filter from reaching other views that share the same background
    // drawable state.
    val drawable = background.mutate()
    drawable.setColorFilter(this.context.getColorCompat(color), PorterDuff.Mode.SRC_ATOP)
}

fun EditText.isPhoneNumberValid(): Boolean {
    val regex = Regex("\\+998\\s?9\\d\\s?\\d{3}\\s?\\d{2}\\s?\\d{2}")
    // The field holds the number without the country code, so it is prepended before matching
    return regex.matches("+998" + this.text.replace(Regex("\\s+"), ""))
}
