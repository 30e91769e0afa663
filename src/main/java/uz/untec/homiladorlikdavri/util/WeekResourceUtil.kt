/*
 * Maps each week number from 1 to 42 to the drawable, string and color resource ids used to show
 * it. The ids are held in one fixed list and found by week number. Weeks 1 to 3 carry only a mini
 * picture and a color, so their image, support image and title fields are null, and weeks 41 and
 * 42 reuse the week 40 mini picture.
 */
package uz.untec.homiladorlikdavri.util

import uz.untec.homiladorlikdavri.R

/**
 * Holds the table as a single shared instance, so every caller reads the same list.
 */
object WeekResourceUtil {
    /**
     * week is the lookup key. As the entries below supply them, imageResource,
     * imageSupportResource and weekMini are drawable ids, fruite is a string resource id and color
     * is a color resource id. The three nullable fields are null together, and only for weeks 1 to
     * 3.
     */
    data class WeekResource( val week: Int,val imageResource: Int?,val imageSupportResource: Int?,val weekMini:Int,val fruite:Int?,val color:Int)

    /**
     * Entries run in ascending week order with exactly one per week, and runs of consecutive weeks
     * share the same image, support image, title and color, for example weeks 4 and 5, or 30 to
     * 33. Because this is a public ArrayList, code can change it at runtime, and any change alters
     * what getWeekImageResource finds.
     */
    val weekDataNew = arrayListOf(
        WeekResource( 1,null,null, R.drawable.week1,null,R.color.week_one),
        WeekResource( 2,null,null, R.drawable.week2,null,R.color.week_one),
        WeekResource( 3,null,null, R.drawable.week3,null,R.color.week_one),
        WeekResource( 4,R.drawable.ic_one,R.drawable.ic_one_support, R.drawable.week4,R.string.week_title_one,R.color.week_one),
        WeekResource( 5,R.drawable.ic_one,R.drawable.ic_one_support, R.drawable.week5,R.string.week_title_one,R.color.week_one),
        WeekResource( 6,R.drawable.ic_two_one,R.drawable.ic_two_one_support, R.drawable.week6, R.string.week_title_two_one,R.color.week_two_one),
        WeekResource( 7,R.drawable.ic_two_one,R.drawable.ic_two_one_support, R.drawable.week7, R.string.week_title_two_one,R.color.week_two_one),
        WeekResource( 8,R.drawable.ic_two_two,R.drawable.ic_two_one_support, R.drawable.week8, R.string.week_title_two_two,R.color.week_two_two),
        WeekResource( 9,R.drawable.ic_two_two,R.drawable.ic_two_one_support, R.drawable.week9, R.string.week_title_two_two,R.color.week_two_two),
        WeekResource( 10,R.drawable.ic_three_one,R.drawable.ic_three_one_support, R.drawable.week10, R.string.week_title_three_one,R.color.week_three_one),
        WeekResource( 11,R.drawable.ic_three_one,R.drawable.ic_three_one_support, R.drawable.week11, R.string.week_title_three_one,R.color.week_three_one),
        WeekResource( 12,R.drawable.ic_three_two,R.drawable.ic_three_two_support, R.drawable.week12, R.string.week_title_three_two,R.color.week_three_two),
        WeekResource( 13,R.drawable.ic_three_two,R.drawable.ic_three_two_support, R.drawable.week13, R.string.week_title_three_two,R.color.week_three_two),
        WeekResource( 14,R.drawable.ic_four_one,R.drawable.ic_four_one_support, R.drawable.week14, R.string.week_title_four_one,R.color.week_four_one),
        WeekResource( 15,R.drawable.ic_four_one,R.drawable.ic_four_one_support, R.drawable.week15, R.string.week_title_four_one,R.color.week_four_one),
        WeekResource( 16,R.drawable.ic_four_two,R.drawable.ic_four_two_support, R.drawable.week16, R.string.week_title_four_two,R.color.week_four_two),
        WeekResource( 17,R.drawable.ic_four_two,R.drawable.ic_four_two_support, R.drawable.week17, R.string.week_title_four_two,R.color.week_four_two),
        WeekResource( 18,R.drawable.ic_five_one,R.drawable.ic_five_one_support, R.drawable.week18, R.string.week_title_five_one,R.color.week_five_one),
        WeekResource( 19,R.drawable.ic_five_two,R.drawable.ic_five_two_support, R.drawable.week19, R.string.week_title_five_two,R.color.week_five_two),
        WeekResource( 20,R.drawable.ic_six_one,R.drawable.ic_six_one_support, R.drawable.week20, R.string.week_title_six_one,R.color.week_six_one),
        WeekResource( 21,R.drawable.ic_six_two,R.drawable.ic_six_two_support, R.drawable.week21, R.string.week_title_six_two,R.color.week_six_two),
        WeekResource( 22,R.drawable.ic_six_two,R.drawable.ic_six_two_support, R.drawable.week22, R.string.week_title_six_two,R.color.week_six_two),
        WeekResource( 23,R.drawable.ic_seven_two,R.drawable.ic_seven_two_support, R.drawable.week23, R.string.week_title_seven_two,R.color.week_seven_two),
        WeekResource( 24,R.drawable.ic_eight_one,R.drawable.ic_eight_one_support, R.drawable.week24, R.string.week_title_eight_one,R.color.week_eight_one),
        WeekResource( 25,R.drawable.ic_seven_one,R.drawable.ic_seven_one_support, R.drawable.week25, R.string.week_title_seven_one,R.color.week_seven_one),
        WeekResource( 26,R.drawable.ic_eight_two,R.drawable.ic_eight_two_support, R.drawable.week26, R.string.week_title_eight_two,R.color.week_eight_two),
        WeekResource( 27,R.drawable.ic_eight_two,R.drawable.ic_eight_two_support, R.drawable.week27, R.string.week_title_eight_two,R.color.week_eight_two),
        WeekResource( 28,R.drawable.ic_eight_two,R.drawable.ic_eight_two_support, R.drawable.week28, R.string.week_title_eight_two,R.color.week_eight_two),
        WeekResource( 29,R.drawable.ic_eight_two,R.drawable.ic_eight_two_support, R.drawable.week29, R.string.week_title_eight_two,R.color.week_eight_two),
        WeekResource( 30,R.drawable.ic_nine_two,R.drawable.ic_nine_two_support, R.drawable.week30, R.string.week_title_nine_two,R.color.week_nine_two),
        WeekResource( 31,R.drawable.ic_nine_two,R.drawable.ic_nine_two_support, R.drawable.week31, R.string.week_title_nine_two,R.color.week_nine_two),
        WeekResource( 32,R.drawable.ic_nine_two,R.drawable.ic_nine_two_support, R.drawable.week32, R.string.week_title_nine_two,R.color.week_nine_two),
        WeekResource( 33,R.drawable.ic_nine_two,R.drawable.ic_nine_two_support, R.drawable.week33, R.string.week_title_nine_two,R.color.week_nine_two),
        WeekResource( 34,R.drawable.ic_nine_one,R.drawable.ic_nine_one_support, R.drawable.week34, R.string.week_title_nine_one,R.color.week_nine_one),
        WeekResource( 35,R.drawable.ic_nine_one,R.drawable.ic_nine_one_support, R.drawable.week35, R.string.week_title_nine_one,R.color.week_nine_one),
        WeekResource( 36,R.drawable.ic_nine_one,R.drawable.ic_nine_one_support, R.drawable.week36, R.string.week_title_nine_one,R.color.week_nine_one),
        WeekResource( 37,R.drawable.ic_nine_one,R.drawable.ic_nine_one_support, R.drawable.week37, R.string.week_title_nine_one,R.color.week_nine_one),
        WeekResource( 38,R.drawable.ic_nine_three,R.drawable.ic_nine_three_support, R.drawable.week38, R.string.week_title_nine_three,R.color.week_nine_three),
        WeekResource( 39,R.drawable.ic_nine_three,R.drawable.ic_nine_three_support, R.drawable.week39, R.string.week_title_nine_three,R.color.week_nine_three),
        WeekResource( 40,R.drawable.ic_nine_three,R.drawable.ic_nine_three_support, R.drawable.week40, R.string.week_title_nine_three,R.color.week_nine_three),
        WeekResource( 41,R.drawable.ic_nine_three,R.drawable.ic_nine_three_support, R.drawable.week40, R.string.week_title_nine_three,R.color.week_nine_three),
        WeekResource( 42,R.drawable.ic_nine_three,R.drawable.ic_nine_three_support, R.drawable.week40, R.string.week_title_nine_three,R.color.week_nine_three),
    )

    /**
     * Scans the list in order and returns the first entry whose week matches, so lookup time grows
     * with the list. A week outside 1 to 42, such as 0 or 43, matches nothing and throws
     * IllegalStateException with no message. For example, week 41 returns the entry whose weekMini
     * is R.drawable.week40, and week 2 returns an entry whose imageResource, imageSupportResource
     * and fruite are null.
     */
    fun getWeekImageResource(week: Int) = weekDataNew.firstOrNull { it.week == week }?:throw IllegalStateException()
}
