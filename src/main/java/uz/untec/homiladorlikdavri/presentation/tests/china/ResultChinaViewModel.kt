/*
 * Sends the user's vote and then fetches the updated totals, one after the other in a single
 * coroutine on vmScope. loading is true for the span of both calls. genderInfo is posted only when
 * the fetch returns SUCCESS. On failure, only loading is cleared, and the screen shows no counts.
 */
package uz.untec.homiladorlikdavri.presentation.tests.china

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.launch

import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.domain.Status
import uz.untec.homiladorlikdavri.domain.dto.preferences.GenterVoteResponse
import uz.untec.homiladorlikdavri.domain.interactor.GenderInteractor
import uz.untec.homiladorlikdavri.domain.interactor.GenderInteractorImpl
import uz.untec.toolkit.utils.LiveEvent

class ResultChinaViewModel : BaseViewModel() {

    val interactor: GenderInteractor by lazy { GenderInteractorImpl() }

    val loading = MutableLiveData<Boolean>()
    val genderInfo = LiveEvent<GenterVoteResponse>()

    fun vote(value: Int) {
        vmScope.launch {
            loading.postValue(true)
            // The vote's result is not checked, so the totals are fetched whether or not the vote
            // succeeded.
            interactor.voteGender(value)
            val genderInfoResponse = interactor.getGenderInfo()
            // loading is cleared before the status check, so the progress state ends on success
            // and failure alike.
            loading.postValue(false)
            if (genderInfoResponse.status == Status.SUCCESS) {
                genderInfo.postValue(genderInfoResponse.data)
            }

        }
    }

}
