/*
 * Loads hotlines once, when the view model is created, and exposes them to the screen with a
 * loading flag as LiveData.
 */
package uz.untec.homiladorlikdavri.presentation.hotlines

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline

class HotlinesViewModel : BaseViewModel() {

    val interactor: HotlinesInteractor by lazy { HotlinesInteractorImpl() }

    val loading = MutableLiveData<Boolean>()
    val list = MutableLiveData<List<Hotline>>()

    init {
        // Show cached hotlines first, then refresh from the remote source
        vmScope.launch {
            val localList = interactor.getLocalHotlines()
            list.postValue(localList)
            // The spinner shows only when the cache is empty; when cached entries exist, the
            // refresh runs without it.
            if (localList.isEmpty()) loading.postValue(true)
            val remoteList = interactor.getHotlines()
            // Structural list equality skips a second post, and with it a needless adapter update,
            // when the remote list matches the cache.
            if (localList != remoteList) {
                list.postValue(remoteList)
            }
            loading.postValue(false)
        }
    }
}
