/*
 * Holds one fixed lookup table of booleans, indexed first by the mother's age and then by the
 * month of conception, which callers read directly through GeneralConstants.CHINESE_BIRTH_CHART.
 * The file-private B and G let each row be written as a line of letters that lines up under its
 * age comment.
 */
package uz.untec.homiladorlikdavri.data.const_

/**
 * B and G are file-private aliases for true and false, so code outside this file only ever sees
 * plain booleans.
 */
private const val B = true
private const val G = false

/**
 * To read an entry, subtract 18 from the age and 1 from the month: a mother of 30 conceiving in
 * month 3 is CHINESE_BIRTH_CHART[12][2]. An age under 18 or over 45, or a month outside 1 to 12,
 * has no row or column and throws ArrayIndexOutOfBoundsException.
 */
object GeneralConstants {

    /**
     * The Chinese birth chart: one row per mother's age from 18 to 45 (row 0 is age 18), one
     * column per month of conception from the first (index 0) to the twelfth; true means a boy.
     */
    val CHINESE_BIRTH_CHART: Array<BooleanArray> = arrayOf(
        booleanArrayOf(G, B, G, B, B, B, B, B, B, B, B, B), // 18
        booleanArrayOf(B, G, B, G, G, B, B, B, B, G, G, G), // 19
        booleanArrayOf(G, B, G, B, B, B, B, B, B, G, B, B), // 20
        booleanArrayOf(B, G, G, G, G, G, G, G, G, G, G, G), // 21
        booleanArrayOf(G, B, B, G, B, G, G, B, G, G, G, G), // 22
        booleanArrayOf(B, B, G, B, B, G, B, G, B, B, B, G), // 23
        booleanArrayOf(B, G, B, B, G, B, B, G, G, G, G, G), // 24
        booleanArrayOf(G, B, B, G, G, B, G, B, B, B, B, B), // 25
        booleanArrayOf(B, G, B, G, G, B, G, B, G, G, G, G), // 26
        booleanArrayOf(G, B, G, G, G, G, B, B, B, B, G, B), // 27
        booleanArrayOf(B, G, B, G, G, G, B, B, B, B, G, G), // 28
        booleanArrayOf(G, B, G, G, B, B, B, B, B, G, G, G), // 29
        booleanArrayOf(B, G, G, G, G, G, G, G, G, G, B, B), // 30
        booleanArrayOf(B, G, B, G, G, G, G, G, G, G, G, B), // 31
        booleanArrayOf(B, G, B, G, G, G, G, G, G, B, B, B), // 32
        booleanArrayOf(G, B, B, B, G, G, G, B, G, B, B, B), // 33
        booleanArrayOf(B, G, B, G, G, G, G, G, G, B, B, B), // 34
        booleanArrayOf(B, B, G, B, G, G, G, B, G, B, B, B), // 35
        booleanArrayOf(B, G, B, G, G, G, G, G, B, B, B, B), // 36
        booleanArrayOf(B, B, B, B, G, B, G, B, B, B, B, B), // 37
        booleanArrayOf(G, G, B, B, G, G, B, G, B, B, B, B), // 38
        booleanArrayOf(B, B, G, B, B, B, B, B, G, B, B, B), // 39
        booleanArrayOf(B, G, B, B, G, G, B, G, B, G, B, B), // 40
        booleanArrayOf(B, G, G, G, G, G, B, B, G, B, B, G), // 41
        booleanArrayOf(G, G, B, B, G, B, B, B, B, B, B, B), // 42
        booleanArrayOf(B, G, G, G, G, G, B, B, B, G, G, G), // 43
        booleanArrayOf(B, B, G, B, G, G, G, B, G, G, G, B), // 44
        booleanArrayOf(G, B, B, G, G, B, B, G, B, G, B, B)  // 45
    )
}
