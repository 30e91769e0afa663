/*
 * Fetches hotlines through the service with retries and mirrors each result into the hotline
 * table, so getLocalHotlines can answer from the database without the network.
 */
package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.dao.HotlineDao
import uz.untec.homiladorlikdavri.data.local.entity.HotlineLocal
import uz.untec.homiladorlikdavri.data.remote.service.HotlinesService
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline
import uz.untec.homiladorlikdavri.util.retryIO

class HotlineRepositoryImpl(
    private val hotlinesService: HotlinesService = HotlinesService.get(),
    private val hotlineDao: HotlineDao = LocalDatabase.instanceDatabase.hotlineDao(),
) : HotlineRepository {

    /**
     * The server's list for the current language replaces the stored table, so the next visit
     * shows it first.
     */
    override suspend fun getHotlines(): List<Hotline> {
        val hotlines = retryIO { hotlinesService.getHotlines() }
        // clearAll and insertAll are two separate calls, so if insertAll throws the table stays
        // empty; if retryIO throws, neither runs and the old rows remain.
        hotlineDao.clearAll()
        hotlineDao.insertAll(hotlines.map {
            HotlineLocal(it.id, it.country, it.discription, it.language, it.telOne, it.telTwo, it.title)
        })
        return hotlines
    }

    /**
     * Makes no network call; the list is empty until some fetch has stored rows.
     */
    override suspend fun getLocalHotlines(): List<Hotline> = hotlineDao.getAll()
}
