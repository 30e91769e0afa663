/*
 * Holds the activity-scoped test state and, on Calculate, turns a last-period date into an
 * expected birth date for the result screen.
 */
package uz.untec.homiladorlikdavri.presentation.tests.zodiac

import androidx.lifecycle.MutableLiveData
import uz.untec.homiladorlikdavri.core.base.BaseViewModel

class TestZodiacViewModel : BaseViewModel() {

    val isChildBorn = MutableLiveData<Boolean>()
    val selectedDate = MutableLiveData<Long>()

    init {
        isChildBorn.value = false
    }

    fun btnCalculateClicked() {
        if (isChildBorn.value != null && selectedDate.value != null) {
            // A born child's date is kept as is; otherwise the Long arithmetic matters, since 280
            // days is 24,192,000,000 ms, beyond Int range.
            if (isChildBorn.value!!) {
                selectedDate.value = selectedDate.value
            } else {
                // 280 days after the first day of the last period
                selectedDate.value = selectedDate.value!! + (1000L * 60 * 60 * 24 * 280)
            }
        }
    }
}
