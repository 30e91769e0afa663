package uz.untec.homiladorlikdavri.util

import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.presentation.settings.dialog.GirlMode

object PregnancyConvertUtil {
    /** The last week of each month but the ninth; months 3 and 6 end with the trimesters. */
    private val MONTH_LAST_WEEKS = intArrayOf(4, 8, 13, 17, 22, 27, 31, 35)

    private val GIRLS = intArrayOf(
        R.drawable.main_girl_1, R.drawable.main_girl_2, R.drawable.main_girl_3,
        R.drawable.main_girl_4, R.drawable.main_girl_5, R.drawable.main_girl_6,
        R.drawable.main_girl_7, R.drawable.main_girl_8, R.drawable.main_girl_9
    )
    private val MUSLIM_GIRLS = intArrayOf(
        R.drawable.main_girl_muslim_1, R.drawable.main_girl_muslim_2, R.drawable.main_girl_muslim_3,
        R.drawable.main_girl_muslim_4, R.drawable.main_girl_muslim_5, R.drawable.main_girl_muslim_6,
        R.drawable.main_girl_muslim_7, R.drawable.main_girl_muslim_8, R.drawable.main_girl_muslim_9
    )

    /** Trimester 1..3 of a pregnancy week: weeks up to 13, 14 to 27, 28 on. */
    fun inTresmestr(week: Int): Int = when {
        week <= 13 -> 1
        week <= 27 -> 2
        else -> 3
    }

    /** Month 1..9 of a pregnancy week; weeks after 35 are all the ninth month. */
    fun inMonth(week: Int): Int = 1 + MONTH_LAST_WEEKS.count { week > it }

    /** The main screen's picture for a month (1..9) in the chosen GirlMode. */
    fun getMainGirlDrawable(month: Int, girlMode: Int): Int {
        val images = if (girlMode == GirlMode.MUSLIM) MUSLIM_GIRLS else GIRLS
        return images[month - 1]
    }
}
