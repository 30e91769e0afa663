package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.core.base.BaseRepository
import uz.untec.homiladorlikdavri.data.remote.service.PreferencesService
import uz.untec.homiladorlikdavri.domain.Resource
import uz.untec.homiladorlikdavri.domain.dto.preferences.GenterVoteResponse
import uz.untec.homiladorlikdavri.domain.repository.GenderRepository

class GenderRepositoryImpl(
    private val preferencesService: PreferencesService = PreferencesService.get()
) : BaseRepository(), GenderRepository {

    /**
     * The yes/no totals of all votes.
     */
    override suspend fun getGenderInfo(): Resource<GenterVoteResponse> =
        getResult { preferencesService.getGenderYesNo() }

    /**
     * True when the server took the vote; a failed call or no connection gives false.
     */
    override suspend fun voteGender(value: Int): Boolean = try {
        preferencesService.voteGender(value).isSuccessful
    } catch (e: Exception) {
        false
    }
}
