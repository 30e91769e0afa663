/*
 * Forwards both gender calls unchanged to a GenderRepositoryImpl, so any Resource wrapping and the
 * vote's Boolean result come straight from the repository.
 */
package uz.untec.homiladorlikdavri.domain.interactor

import uz.untec.homiladorlikdavri.data.repository.GenderRepositoryImpl
import uz.untec.homiladorlikdavri.domain.Resource
import uz.untec.homiladorlikdavri.domain.dto.preferences.GenterVoteResponse
import uz.untec.homiladorlikdavri.domain.repository.GenderRepository

class GenderInteractorImpl : GenderInteractor {

    /**
     * The repository is created on the first call to either method, not at construction. Kotlin's
     * default lazy mode synchronizes that creation across threads.
     */
    private val genderRepository: GenderRepository by lazy {
        GenderRepositoryImpl()
    }

    override suspend fun getGenderInfo(): Resource<GenterVoteResponse> {
        return genderRepository.getGenderInfo()
    }

    override suspend fun voteGender(value: Int): Boolean {
       return genderRepository.voteGender(value)
    }


}
