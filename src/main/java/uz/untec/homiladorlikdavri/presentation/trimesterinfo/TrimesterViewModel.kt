/*
 * Holds the selected sign category as LiveData, seeded with SAFE.
 */
package uz.untec.homiladorlikdavri.presentation.trimesterinfo

import androidx.lifecycle.MutableLiveData
import uz.untec.homiladorlikdavri.core.base.BaseViewModel

class TrimesterViewModel : BaseViewModel() {

    val selectedType: MutableLiveData<SignType> = MutableLiveData()

    init {
        // postValue delivers the value asynchronously.
        selectedType.postValue(SignType.SAFE)
    }

}
