/*
 * Three parallel arrays of string resource IDs for the sign categories, plus the period titles,
 * with one entry per trimester; the same index must select matching entries across all four
 * arrays.
 */
package uz.untec.homiladorlikdavri.presentation.trimesterinfo

import uz.untec.homiladorlikdavri.R

object TrimesterInfoModels {
    
    val SAFE_SIGNALS_LIST = intArrayOf(
        R.string.xovotirszi1i13,R.string.xafsiz14i26,R.string.xafsiz27i40

    )
    val SUSPICIOUS_SIGNALS_LIST = intArrayOf(
        R.string.shubxali1i13,
        R.string.shubxalii14i16,R.string.shubxali27i40
    )

    val DANGEROUS_SIGNALS_LIST = intArrayOf(
        R.string.xafli1i13,R.string.xafli14i26,
        R.string.xafli27i40
    )



    val PERIOD = intArrayOf(R.string.hafta1i13,
        R.string.hafta14i26,
        R.string.hafta27i40
    )
}
