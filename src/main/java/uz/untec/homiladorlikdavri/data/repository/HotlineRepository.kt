package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.domain.dto.users.Hotline

/**
 * Hotlines fetched from the server, or read back from the local table.
 */
interface HotlineRepository {
    suspend fun getHotlines(): List<Hotline>
    suspend fun getLocalHotlines(): List<Hotline>
}
