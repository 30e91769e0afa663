/*
 * Declares suspending calls that fetch gender vote results and submit an integer vote, which
 * returns a Boolean.
 */
package uz.untec.homiladorlikdavri.domain.repository

import uz.untec.homiladorlikdavri.domain.Resource
import uz.untec.homiladorlikdavri.domain.dto.preferences.GenterVoteResponse

/**
 * Resource wraps the result.
 */
interface GenderRepository {
    suspend fun getGenderInfo(): Resource<GenterVoteResponse>
    suspend fun voteGender(value: Int): Boolean
}
