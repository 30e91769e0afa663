/*
 * Loads admin tasks for a report type chosen by list position and closes single tasks, publishing
 * results through LiveData. Both operations run in vmScope and set loading to true before their
 * work and false after it. Closing a task edits the loaded list in place and posts the removed
 * position.
 */
package uz.untec.homiladorlikdavri.presentation.admintask

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.const_.ReportTypes
import uz.untec.homiladorlikdavri.domain.dto.admintask.AdminTaskDto

class AdminTaskViewModel : BaseViewModel() {
    private val interactor: AdminTaskInteractor by lazy { AdminTaskInteractorImpl() }

    val list = MutableLiveData<ArrayList<AdminTaskDto>>()
    val loading = MutableLiveData<Boolean>()
    private var loadJob: Job? = null

    fun selectedTypePosition(position: Int) {
        // Positions 0 to 3 map to the four report types; any other position returns at once,
        // leaving the current load and list untouched.
        val reportType = when (position) {
            0 -> ReportTypes.QUESTION
            1 -> ReportTypes.USER
            2 -> ReportTypes.USER_BLOCKED
            3 -> ReportTypes.SUPPORT
            else -> return
        }

        // A load for the type picked before is cancelled, so it cannot land after this one.
        loadJob?.cancel()
        loadJob = vmScope.launch {
            loading.postValue(true)
            // The result is copied into a new ArrayList, which closeTask later edits in place.
            list.postValue(ArrayList(interactor.getAdminTasks(reportType)))
            loading.postValue(false)
        }
    }

    fun closeTask(adminTaskDto: AdminTaskDto, comment: String) {
        vmScope.launch {
            loading.postValue(true)

            // A missing id is sent as an empty string.
            val adminTaskId = adminTaskDto.adminTask.id ?: ""
            // A task the server did not close stays in the list.
            if (!interactor.closeAdminTask(adminTaskId, comment)) {
                loading.postValue(false)
                return@launch
            }

            // The index is read before removal, because removal shifts later items; removing the
            // third item posts 2.
            val index = list.value?.indexOf(adminTaskDto)
            list.value?.remove(adminTaskDto)
            if (index != null) removeItem.postValue(index)

            loading.postValue(false)
        }
    }
}
