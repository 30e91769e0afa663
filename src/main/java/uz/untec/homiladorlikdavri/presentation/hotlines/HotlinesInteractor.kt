/*
 * Declares two suspend calls for getting hotlines, one remote and one local.
 */
package uz.untec.homiladorlikdavri.presentation.hotlines

import uz.untec.homiladorlikdavri.domain.dto.users.Hotline

interface HotlinesInteractor {
    suspend fun getHotlines(): List<Hotline>
    suspend fun getLocalHotlines(): List<Hotline>
}
