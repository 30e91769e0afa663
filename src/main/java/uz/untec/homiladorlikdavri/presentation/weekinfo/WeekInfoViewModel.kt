/*
 * Exposes current-week info: getWeeKInfo collects the interactor's flow in vmScope and posts each
 * emitted value to weekInfo.
 */
package uz.untec.homiladorlikdavri.presentation.weekinfo

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo

class WeekInfoViewModel : BaseViewModel() {

    var weekInfo: MutableLiveData<WeekInfo> = MutableLiveData()

    val interactor: WeekInfoInteractor by lazy { WeekInfoInteractorImpl() }

    fun getWeeKInfo() {
        vmScope.launch {
            // postValue keeps only the latest value if several arrive before the main thread
            // dispatches.
            interactor.getCurrentWeek().collect { weekInfo.postValue(it) }
        }
    }


}
