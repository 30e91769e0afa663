/*
 * Carries the intro screens' state: one-shot LiveEvent navigation signals, plus LiveData for the
 * button-enabled flags, the main page mode and the picked birth date. The picker handlers write
 * their date straight into Preferences and then enable the matching button.
 */
package uz.untec.homiladorlikdavri.presentation.intro

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Calendar
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.main.mainpage.models.MainPageMode
import uz.untec.toolkit.utils.LiveEvent

class IntroPageViewModel : ViewModel() {
    val nextClicked = LiveEvent<Boolean>()
    val prevClicked = LiveEvent<Boolean>()
    val openMainPage = LiveEvent<Boolean>()

    val mainPageMode = MutableLiveData<MainPageMode>()
    val monthlyPeriodButtonEnabled = MutableLiveData<Boolean>()
    val lastDayButtonEnabled = MutableLiveData<Boolean>()
    val userBirthdayButtonEnabled = MutableLiveData<Boolean>()
    val birthDate = MutableLiveData<Long>()

    /**
     * postValue delivers later on the main thread, so observers first see every button disabled
     * and the mode set to PREGNANT.
     */
    init {
        monthlyPeriodButtonEnabled.postValue(false)
        lastDayButtonEnabled.postValue(false)
        userBirthdayButtonEnabled.postValue(false)
        mainPageMode.postValue(MainPageMode.PREGNANT)
    }


    fun calculateAge(year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Calendar months are zero-based (0 is January). The hour, minute and second of "now" stay
        // in place, so the stored millis also hold the time of day when the date was picked.
        calendar.set(year, month, dayOfMonth)
        Preferences.birthDay = calendar.timeInMillis

        userBirthdayButtonEnabled.postValue(true)

        birthDate.postValue(calendar.timeInMillis)
    }

    private val today = Calendar.getInstance()
    fun calculateWeek(year: Int, month: Int, dayOfMonth: Int) {
        val mycal = Calendar.getInstance()
        // The chosen day at 09:00:00.000
        mycal.set(year, month, dayOfMonth)
        mycal[Calendar.HOUR_OF_DAY] = 9
        mycal[Calendar.MINUTE] = 0
        mycal[Calendar.SECOND] = 0
        mycal[Calendar.MILLISECOND] = 0

        // Both period preferences receive the same instant. Because the time is pinned, picking
        // one date always yields the same value, unlike calculateAge.
        Preferences.firstDayOfPeriod = mycal.timeInMillis
        Preferences.lastDayOfPeriod = mycal.timeInMillis
        lastDayButtonEnabled.postValue(true)
    }


}
