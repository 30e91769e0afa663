/*
 * Holds the chosen date and two one-shot events, and btnNextClicked turns the date into the result
 * timestamp.
 */
package uz.untec.homiladorlikdavri.presentation.tests.date

import java.util.Calendar

import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.toolkit.utils.LiveEvent

class TestDateViewModel : BaseViewModel() {

    val dateSelected = LiveEvent<Boolean>()
    val openResult = LiveEvent<Long>()

    var birthDate: Calendar? = null

    fun btnNextClicked() {
        // With no date, no event is posted, so the result screen stays closed.
        if (!isValid()) return
        // Selected date plus 280 days
        openResult.postValue(birthDate!!.timeInMillis + (280L * 24 * 60 * 60 * 1000))
    }

    fun isValid(): Boolean {
        birthDate ?: return false
        return true
    }
}
