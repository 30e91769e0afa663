/*
 * Holds lookup tables for the zodiac test: resource ids for sign names, info, baby and people
 * texts, date strings and icons, plus COUNT_OF_DAYS. Each table has 13 entries in the same sign
 * order, so one index selects a matching row across all of them. Capricorn appears both first and
 * last. Adding, removing or reordering an entry in one table without the others shifts every later
 * lookup.
 */
package uz.untec.homiladorlikdavri.presentation.tests

import uz.untec.homiladorlikdavri.R

object ZodiacTestUtils {

    /**
     * 12 signs, starting from capricorn, and capricorn again at index 12 for the year's end.
     * Index i refers to the same sign in every array here.
     */
    val ZODIACS = intArrayOf(
        R.string.capricorn,
        R.string.aquarius,
        R.string.pisces,
        R.string.aries,
        R.string.taurus,
        R.string.gemini,
        R.string.cancer,
        R.string.leo,
        R.string.virgo,
        R.string.libra,
        R.string.scorpio,
        R.string.sagittarius,
        R.string.capricorn
    )
    /**
     * These arrays hold string resource ids, not text, so a Context must resolve them.
     */
    val ZODIAC_INFO = intArrayOf(
        R.string.capricorn_info,
        R.string.aquarius_info,
        R.string.pisces_info,
        R.string.aries_info,
        R.string.taurus_info,
        R.string.gemini_info,
        R.string.cancer_info,
        R.string.leo_info,
        R.string.virgo_info,
        R.string.libra_info,
        R.string.scorpio_info,
        R.string.sagittarius_info,
        R.string.capricorn_info
    )
    val ZODIAC_BABY = intArrayOf(
        R.string.capricorn_baby,
        R.string.aquarius_baby,
        R.string.pisces_baby,
        R.string.aries_baby,
        R.string.taurus_baby,
        R.string.gemini_baby,
        R.string.cancer_baby,
        R.string.leo_baby,
        R.string.virgo_baby,
        R.string.libra_baby,
        R.string.scorpio_baby,
        R.string.sagittarius_baby,
        R.string.capricorn_baby
    )
    val ZODIAC_PEOPLE = intArrayOf(
        R.string.capricorn_people,
        R.string.aquarius_people,
        R.string.pisces_people,
        R.string.aries_people,
        R.string.taurus_people,
        R.string.gemini_people,
        R.string.cancer_people,
        R.string.leo_people,
        R.string.virgo_people,
        R.string.libra_people,
        R.string.scorpio_people,
        R.string.sagittarius_people,
        R.string.capricorn_people
    )
    val ZODIAC_DATE = intArrayOf(
        R.string.capricorn_date,
        R.string.aquarius_date,
        R.string.pisces_date,
        R.string.aries_date,
        R.string.taurus_date,
        R.string.gemini_date,
        R.string.cancer_date,
        R.string.leo_date,
        R.string.virgo_date,
        R.string.libra_date,
        R.string.scorpio_date,
        R.string.sagittarius_date,
        R.string.capricorn_date
    )
    /**
     * Thirteen ascending values, one per sign index, ending at 366 at the trailing capricorn. Read
     * as cumulative day counts, the difference between neighbours gives a sign's span, e.g. 50 −
     * 20 = 30 for index 1. Keep the values ascending and aligned with the other tables.
     */
    val COUNT_OF_DAYS = intArrayOf(20, 50, 80, 110, 141, 172, 204, 235, 267, 297, 326, 356, 366)

    /**
     * 13 entries in the same order as ZODIACS, with the trailing capricorn.
     */
    val ZODIACS_IMAGE = intArrayOf(
        R.drawable.ic_capricorn,
        R.drawable.ic_aquarius,
        R.drawable.ic_pisces,
        R.drawable.ic_aries,
        R.drawable.ic_taurus,
        R.drawable.ic_gemini,
        R.drawable.ic_cancer,
        R.drawable.ic_leo,
        R.drawable.ic_virgo,
        R.drawable.ic_libra,
        R.drawable.ic_scorpio,
        R.drawable.ic_sagittarius,
        R.drawable.ic_capricorn
    )
}
