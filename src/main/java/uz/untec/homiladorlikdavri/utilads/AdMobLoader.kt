/*
 * Holds a context and a flag; destroy does no work.
 */
package uz.untec.homiladorlikdavri.utilads

import android.content.Context

class AdMobLoader(val context: Context,
    val isQuestion: Boolean
) {
    fun destroy() {
    }

}
