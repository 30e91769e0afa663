package uz.untec.homiladorlikdavri.domain.repository

import uz.untec.homiladorlikdavri.domain.Resource
import uz.untec.homiladorlikdavri.domain.dto.preferences.GenterVoteResponse

/**
 * Resource wraps the result, and the response inside it may also be null.
 */
interface GenderRepository {
    suspend fun getGenderInfo(): Resource<GenterVoteResponse?>
    suspend fun voteGender(value: Int): Boolean
}
