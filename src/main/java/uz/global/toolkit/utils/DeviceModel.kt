package uz.global.toolkit.utils

import android.os.Build

object DeviceModel {
    /**
     * The maker and model, e.g. "Samsung SM-A515F"; the model alone when it already starts with
     * the maker's name.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        val name = if (model.startsWith(manufacturer, ignoreCase = true)) model else "$manufacturer $model"
        return name.trim().replaceFirstChar { it.uppercaseChar() }
    }
}
