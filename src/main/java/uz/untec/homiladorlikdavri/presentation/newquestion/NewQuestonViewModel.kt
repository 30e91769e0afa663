/*
 * Backs the new-question screen. On creation it loads the daily question limits through the
 * interactor and turns them into LiveData flags that the view observes. A picked photo is held in
 * imageFile. Sending first uploads that photo under a random UUID name, then posts the question
 * with that name, or with no name if the upload threw. The loading event is raised and cleared
 * around both the limit fetch and the send.
 */
package uz.untec.homiladorlikdavri.presentation.newquestion

import androidx.lifecycle.MutableLiveData
import java.io.File
import java.util.UUID
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.AwsTransferUtility
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelper
import uz.untec.homiladorlikdavri.data.remote.files.AwsStorageHelperImpl
import uz.untec.homiladorlikdavri.domain.dto.dailylimits.DailyLimitDto
import uz.untec.toolkit.utils.LiveEvent

class NewQuestonViewModel : BaseViewModel() {

    /**
     * Stays null until the first fetch returns, and while it is null both limit checks return
     * false.
     */
    var dailyLimit: DailyLimitDto? = null
    val interactor: NewQuestionInteractor by lazy {
        NewQuestionInteractorImpl()
    }

    var imageFile: MutableLiveData<File> = MutableLiveData<File>()
    private val awsStorageHelper: AwsStorageHelper by lazy {
        AwsStorageHelperImpl(
            AwsTransferUtility.getInstance()
        )
    }

    var questionSended: LiveEvent<Boolean> = LiveEvent()
    var loading: LiveEvent<Boolean> = LiveEvent()
    var goneLimitText: MutableLiveData<Boolean> = MutableLiveData()

    var youCantGiveQuestion: MutableLiveData<Boolean> = MutableLiveData()
    var youCanGiveQuestion: MutableLiveData<Long> = MutableLiveData()
    var youCanGivePhotoQuestion: MutableLiveData<Long> = MutableLiveData()

    init {
        updateDailyLimits()
    }

    fun updateDailyLimits() {
        loading.postValue(true)
        // The finally block clears loading even when the fetch throws, but in that case the
        // exception leaves the coroutine and checkLimits does not run.
        vmScope.launch {
            try {
                dailyLimit = interactor.getQuestionLimits()
            } finally {
                loading.postValue(false)
            }
            checkLimits()
        }
    }

    fun pickedPhoto(file: File) {
        imageFile.value = file
    }

    /**
     * Returns whether a text question may be sent. With 0 left it posts youCantGiveQuestion, with
     * 2 left it posts 2 to youCanGiveQuestion, and with 5 left it posts goneLimitText.
     */
    fun checkLimits(): Boolean {

        if (dailyLimit == null) {
            return false
        }
        if (dailyLimit!!.possiblyQuestionsCount == 0L) {
            youCantGiveQuestion.postValue(true)
            return false
        }

        if (dailyLimit!!.possiblyQuestionsCount < 3)
            youCanGiveQuestion.postValue(dailyLimit!!.possiblyQuestionsCount)
        else
            goneLimitText.postValue(true)
        return true
    }

    /**
     * Applies the same thresholds to photo questions, except that zero posts nothing and only
     * returns false.
     */
    fun canAddPhotoQuestion(): Boolean {
        if (dailyLimit == null) return false

        if (dailyLimit!!.possiblyPhotoQuestionCount == 0L) {
            return false
        }

        if (dailyLimit!!.possiblyPhotoQuestionCount < 3)
            youCanGivePhotoQuestion.postValue(dailyLimit!!.possiblyPhotoQuestionCount)
        else
            goneLimitText.postValue(true)
        return true
    }

    fun sendQuestionToAll(text: String) {
        vmScope.launch {
            loading.postValue(true)
            // A name exists only when a photo was picked, and the same UUID is passed to the
            // upload and to the question.
            var fileName: String? = if (imageFile.value == null) null else {
                "${
                    UUID.randomUUID().toString()

                }"
            }
            if (fileName != null) {
                try {
                    awsStorageHelper.uploadQuestionPhoto(fileName, imageFile.value!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // send the question without a photo if the upload failed
                    fileName = null
                }
            }
            // If toQuestion throws, loading is still cleared and questionSended is not called.
            val sent = try {
                interactor.toQuestion(
                    text, Preferences.language, "all", fileName
                )
            } finally {
                loading.postValue(false)
            }
            // This fires once the server took the question, whether or not the photo made it.
            if (sent) questionSended.call()
        }
    }
}
