/*
 * Runs a pregnancy weight check: it restores the last saved weights and height, decides whether
 * the entered values may be submitted, and compares the current weight with an expected weight for
 * the week of pregnancy. The caller should call checkBtn after each input change and call
 * calculateWeight only when btnEnable is true, because calculateWeight parses the strings without
 * a fallback. calculateWeight saves the inputs back to Preferences, so the next instance restores
 * them in init. Its results stay in weightType, differentWeight, level and normalWeight, and
 * observers of successEvent are told when these are ready.
 */
package uz.untec.homiladorlikdavri.presentation.tests.controlweight

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.math.roundToInt
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.util.GeneralConstants
import uz.untec.toolkit.utils.LiveEvent

class ControlWeightViewModel : ViewModel() {
    var defaultValue = LiveEvent<Boolean>()
    var oldWeightValue: String
    var weightValue: String
    var heightValue: String
    var btnEnable = MutableLiveData<Boolean>()
    var menstrualDate: Long? = Preferences.ControlWeightTest.controlLastMenstrualDayTest
    var weightType = ControlWeightType.NORMAL
    var differentWeight: Float = 0f
    var level: ControlWeightLevel = ControlWeightLevel.FINE
    var normalWeight: Float = 0f

    init {
        // A stored 0f means nothing was saved yet, so the field is left as an empty string rather
        // than showing "0.0".
        oldWeightValue = if (Preferences.ControlWeightTest.oldWeightTest == 0f) ""
        else "${Preferences.ControlWeightTest.oldWeightTest}"


        weightValue = if (Preferences.ControlWeightTest.currentWeightTest == 0f) ""
        else "${Preferences.ControlWeightTest.currentWeightTest}"

        heightValue = if (Preferences.ControlWeightTest.controlHeightTest == 0f) ""
        else "${Preferences.ControlWeightTest.controlHeightTest}"
        // Fires after all three strings are restored, so observers read complete values.
        defaultValue.call()
    }

    fun checkBtn() {
        // The && chain stops at the first false condition, so toFloat only runs on strings that
        // are numbers. Accepted ranges are weights strictly between 30 and 100 and height strictly
        // between 100 and 220.
        if (weightValue.toFloatOrNull() != null &&
            oldWeightValue.toFloatOrNull() != null &&
            heightValue.toFloatOrNull() != null &&
            menstrualDate != 0L && menstrualDate != null &&
            weightValue.toFloat() > 30 && weightValue.toFloat() < 100 &&
            oldWeightValue.toFloat() > 30 && oldWeightValue.toFloat() < 100 &&
            heightValue.toFloat() > 100 && heightValue.toFloat() < 220
        )
            // postValue lets this run from any thread; the LiveData updates on the main thread.
            btnEnable.postValue(true)
        else btnEnable.postValue(false)
    }

    fun calculateWeight() {
        val weight = weightValue.toFloat()
        val preWeight = oldWeightValue.toFloat()
        val height = heightValue.toFloat()

        // Inputs are persisted before the calculation so init restores them next time; a null date
        // is stored as 0L, which checkBtn treats as no date.
        Preferences.ControlWeightTest.oldWeightTest = preWeight
        Preferences.ControlWeightTest.currentWeightTest = weight
        Preferences.ControlWeightTest.controlHeightTest = height
        Preferences.ControlWeightTest.controlLastMenstrualDayTest = menstrualDate ?: 0L

        val currentTime = System.currentTimeMillis()
        val different = (currentTime - (menstrualDate ?: 0L)) / 1000


        // Whole weeks since the date, truncated: 70 days gives 10. The result is clamped to 1..42
        // so the table index below stays small.
        var week = (different / 60 / 60 / 24 / 7).toInt()
        if (week == 0) week = 1
        if (week >= 42) week = 42


        val m = height / 100f
        val bmi = preWeight / (m * m)
        // The BMI uses the weight before pregnancy and picks the table for below 19.8, 19.8 up to
        // 26, or higher. Each entry covers two weeks: weeks 9 and 10 both read index 5, and week
        // 42 reads index 21.
        val normalGain =
            if (bmi < 19.8f) GeneralConstants.TVI_LOW[(week + 1) / 2]
            else if (bmi < 26f && bmi >= 19.8f) GeneralConstants.TVI_NORMAL[(week + 1) / 2]
            else GeneralConstants.TVI_HIGH[(week + 1) / 2]

        // Unrounded expected weight; the rounded value is only shown to the user
        val expectedWeight = preWeight + normalGain
        // Truncated, not rounded, to one decimal: 62.37 becomes 62.3.
        normalWeight = (expectedWeight * 10).toInt() / 10f

        // A weight within 0.3 kg of the expected weight counts as NORMAL.
        val minNorm: Float = expectedWeight - 0.3f
        val maxNorm: Float = expectedWeight + 0.3f

        when {
            weight < minNorm -> {
                differentWeight = ((expectedWeight - weight) * 100).roundToInt() / 100f
                weightType = ControlWeightType.LACK
            }
            weight > maxNorm -> {
                differentWeight = ((weight - expectedWeight) * 100).roundToInt() / 100f
                weightType = ControlWeightType.EXCESS
            }
            else -> {
                differentWeight = if (weight < expectedWeight) {
                    ((expectedWeight - weight) * 100).roundToInt() / 100f
                } else {
                    ((weight - expectedWeight) * 100).roundToInt() / 100f
                }
                weightType = ControlWeightType.NORMAL
            }
        }

        // differentWeight is always the absolute gap, rounded to 0.01. For example, 0.3 gives
        // GOOD, 1.2 gives BAD and 1.5 gives VERY_BAD.
        level = when {
            differentWeight == 0f -> ControlWeightLevel.FINE
            differentWeight < 0.5f -> ControlWeightLevel.GOOD
            differentWeight < 1.0f -> ControlWeightLevel.NORMAL
            differentWeight < 1.5f -> ControlWeightLevel.BAD
            else -> ControlWeightLevel.VERY_BAD
        }

        successEvent.call()
    }

    val successEvent = LiveEvent<Boolean>()
}
