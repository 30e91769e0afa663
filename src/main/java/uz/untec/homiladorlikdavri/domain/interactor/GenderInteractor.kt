/*
 * Declares the domain contract for reading gender vote data and casting a vote, both as suspending
 * calls.
 */
package uz.untec.homiladorlikdavri.domain.interactor

import uz.untec.homiladorlikdavri.domain.Resource
import uz.untec.homiladorlikdavri.domain.dto.preferences.GenterVoteResponse

interface GenderInteractor {

    suspend fun getGenderInfo(): Resource<GenterVoteResponse>

    suspend fun voteGender(value: Int): Boolean


}
