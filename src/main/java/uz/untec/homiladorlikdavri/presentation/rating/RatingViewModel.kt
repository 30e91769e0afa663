/*
 * Holds the two rating lists. The monthly list is requested once, when the view model is created,
 * and the all-time list is requested only when loadAll is called.
 */
package uz.untec.homiladorlikdavri.presentation.rating

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

class RatingViewModel:BaseViewModel() {
    val interactor: RatingInteractor by lazy { RatingInteractorImpl() }
    val listAll:MutableLiveData<List<UserMinimalDto>> = MutableLiveData()
    val listMonth:MutableLiveData<List<UserMinimalDto>> = MutableLiveData()

    init {
        vmScope.launch {
           listMonth.postValue(interactor.getMonthRatingUsers())
        }
    }
    fun loadAll() {
        // Skips the request once a list has been posted, but a second call made before the first
        // result arrives starts another request.
        if(listAll.value != null) return
        vmScope.launch {
            listAll.postValue(interactor.getRatingUsers())
        }
    }
}
