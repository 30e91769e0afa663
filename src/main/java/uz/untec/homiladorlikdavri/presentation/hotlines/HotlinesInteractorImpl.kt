/*
 * Passes both hotline lookups straight to a HotlineRepositoryImpl, adding no logic of its own.
 */
package uz.untec.homiladorlikdavri.presentation.hotlines

import uz.untec.homiladorlikdavri.data.repository.HotlineRepository
import uz.untec.homiladorlikdavri.data.repository.HotlineRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline

class HotlinesInteractorImpl : HotlinesInteractor {

    /**
     * Created on first access and then shared by both methods.
     */
    val repository: HotlineRepository by lazy {
        HotlineRepositoryImpl()
    }

    override suspend fun getHotlines(): List<Hotline> {
        return repository.getHotlines()
    }

    override suspend fun getLocalHotlines(): List<Hotline> {
        return repository.getLocalHotlines()
    }
}
