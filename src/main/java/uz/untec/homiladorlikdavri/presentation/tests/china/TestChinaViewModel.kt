/*
 * Holds the age and month picked on the chart test screen. When next is pressed, it looks up that
 * cell of CHINESE_BIRTH_CHART to decide the gender. It posts a ChinaResult through
 * openResultActivity for the screen to open the result.
 */
package uz.untec.homiladorlikdavri.presentation.tests.china

import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.const_.GeneralConstants
import uz.untec.homiladorlikdavri.presentation.tests.china.model.ChinaResult
import uz.untec.homiladorlikdavri.presentation.tests.china.model.GenderType
import uz.untec.homiladorlikdavri.presentation.tests.china.model.MonthType
import uz.untec.toolkit.utils.LiveEvent

class TestChinaViewModel : BaseViewModel() {

    val openResultActivity = LiveEvent<ChinaResult>()

    var age: Int? = null
    var month: MonthType? = null

    fun btnNextClicked() {
        // Nothing happens until both age and month are set.
        if (!isValid()) return
        try {
            // The chart's rows start at age 18, so age 18 uses row 0 and age 25 uses row 7.
            // month.value indexes within the row.
            val ageRow = GeneralConstants.CHINESE_BIRTH_CHART[age!! - 18]
            // A true cell means MALE and a false cell means FEMALE.
            val isBoy = ageRow[month!!.value]
            if (isBoy) {
                openResultActivity.postValue(ChinaResult(GenderType.MALE))
            } else {
                openResultActivity.postValue(ChinaResult(GenderType.FEMALE))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun isValid(): Boolean = age != null && month != null
}
