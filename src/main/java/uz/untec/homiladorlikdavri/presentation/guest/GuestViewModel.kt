/*
 * Loads one user's profile and questions for a screen, and applies admin actions to that user.
 * fromNickName or fromUserDto fetches the user into userInfoDto, which later calls read.
 * getUserQuestions then publishes listToDraw: the user header, the question items and, when a page
 * may continue, a LoadMore marker that getUserMoreQuestions replaces with the next page. Item
 * edits change the published list in place and post only a position through removeItem or
 * updateItem. Block, nickname and login actions toggle loading around an interactor call, then
 * reload the user or fire a one-shot event.
 */
package uz.untec.homiladorlikdavri.presentation.guest

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.toolkit.utils.LiveEvent

class GuestViewModel : BaseViewModel() {
    internal val interactor: GuestInteractor by lazy {
        GuestInteractorImpl()
    }
    /**
     * Items are of mixed types: position 0 holds the UserInfoDto header, so the first question
     * sits at position 1.
     */
    val listToDraw = MutableLiveData<ArrayList<Any>>()
    val loading = MutableLiveData<Boolean>()

    /**
     * Set by fromNickName and fromUserDto; reading it before either has succeeded throws
     * UninitializedPropertyAccessException, and the question loaders and checkUser read it.
     */
    lateinit var userInfoDto: UserInfoDto

    lateinit var nickName: String

    var closeIsUserNotHave: LiveEvent<Boolean> = LiveEvent()

    var updatedUserInfo: LiveEvent<Boolean> = LiveEvent()
    fun fromNickName(nickName: String) {
        this.nickName = nickName
        // Errors here are caught by the try below rather than going to onException: an
        // HttpException fires closeIsUserNotHave, and any other failure is only printed.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                userInfoDto = interactor.getUserInfoByName(nickName)
                updatedUserInfo.call()
                listToDraw.postValue(arrayListOf(userInfoDto))
                // getUserQuestions starts its own coroutine, so its failures are not caught by
                // this try.
                getUserQuestions()
            } catch (e: Exception) {
                if (e is HttpException)
                    closeIsUserNotHave.call()
                e.printStackTrace()
            }
        }
    }

    fun fromUserDto(userMinimalDto: UserMinimalDto) {
        this.nickName = userMinimalDto.nickName
        vmScope.launch {
            // Unlike fromNickName, a failure here does not close the screen; it goes to onException.
            userInfoDto = interactor.getUserInfoDto(userMinimalDto.id)
            updatedUserInfo.call()
            listToDraw.postValue(arrayListOf(userInfoDto))
            getUserQuestions()

        }
    }

    fun getUserQuestions() {
        viewModelScope.launch(Dispatchers.IO) {
            // The inner coroutine belongs to vmScope rather than to the outer IO job, so the outer
            // one ends at once and the loading work and its errors follow vmScope.
            vmScope.launch {
                // The first page starts from the user header just fetched, not from listToDraw:
                // its postValue applies later on the main thread.
                val questions = arrayListOf<Any>(userInfoDto)
                val lastQuestions = interactor.getUserLastQuestions(userInfoDto.id)
                questions.addAll(lastQuestions)
                // a full page of 10 means more questions may follow
                if (lastQuestions.size == QuestionsRepository.QUESTIONS_COUNT) {
                    questions.add(LoadMore())
                }
                listToDraw.postValue(questions)
            }
        }
    }

    fun getUserMoreQuestions() {
        vmScope.launch {

            // This rebuilds the list: the header and earlier questions are kept, the old LoadMore
            // is removed and the new page is appended.
            val value = listToDraw.value?.filter {
                it !is LoadMore
            } ?: arrayListOf<UserInfoDto>(userInfoDto)
            val questions = ArrayList<Any>(value)
            val lastQuestions = interactor.getUserMoreQuestions(userInfoDto.id)
            questions.addAll(lastQuestions)
            if (lastQuestions.size == QuestionsRepository.QUESTIONS_COUNT)
                questions.add(LoadMore())

            listToDraw.postValue(questions)
        }
    }



    /**
     * Removes the matching question from the published list in place, without posting a new list,
     * and posts its position. Example: in [header, q1, q2, LoadMore], deleting q2 posts 2 and
     * leaves [header, q1, LoadMore].
     */
    fun deletedQuestion(questionId: String) {
        for (index in 0 until (listToDraw.value?.size ?: 0)) {
            val any = listToDraw.value?.get(index)
            if (any is QuestionMinimalDto)
                if (any.id == questionId) {
                    listToDraw.value?.remove(any)
                    removeItem.postValue(index)
                    // The loop range was fixed before the removal, so continuing would read past
                    // the shortened list.
                    break
                }
        }
    }

    /**
     * Marks the question blocked on the shared item object and posts its position so only that row
     * is redrawn; an unknown id changes nothing.
     */
    fun blockedQuestion(questionId: String) {
        for (index in 0 until (listToDraw.value?.size ?: 0)) {
            val any = listToDraw.value?.get(index)
            if (any is QuestionMinimalDto)
                if (any.id == questionId) {
                    any.blocked = true
                    updateItem.postValue(index)
                    return

                }
        }
    }

    /**
     * Same lookup as blockedQuestion, but stores count as the question's answer value.
     */
    fun updateQuestion(questionId: String, count: Int) {
        for (index in 0 until (listToDraw.value?.size ?: 0)) {
            val any = listToDraw.value?.get(index)
            if (any is QuestionMinimalDto)
                if (any.id == questionId) {
                    any.answer = count
                    updateItem.postValue(index)
                    return

                }
        }
    }



    val nickNameNotAvailable = LiveEvent<Boolean>()
    val nickNameChanged = LiveEvent<Boolean>()
    /**
     * Sends the typed text together with the viewed user's id, so a user must be loaded first.
     */
    fun checkUser(text: String) {
        vmScope.launch {
            interactor.checkUser(text, userInfoDto.id)
        }
    }
    /**
     * block, unBlock and hardBlock share one pattern: show loading, apply the action, then reload
     * the user so the header shows the new state; if the action throws, the reload is skipped.
     */
    fun block(
        userInfoDto: UserInfoDto,
    ) {
        vmScope.launch {
            loading.postValue(true)
            interactor.block(userInfoDto)
            // fromUserDto only starts its reload, so loading is cleared before the refreshed user
            // arrives.
            fromUserDto(userInfoDto.userMinimalDto)
            loading.postValue(false)
        }
    }
    fun unBlock(
        userInfoDto: UserInfoDto,
    ) {
        vmScope.launch {
            loading.postValue(true)
            interactor.unBlock(userInfoDto)
            fromUserDto(userInfoDto.userMinimalDto)
            loading.postValue(false)
        }
    }
    fun hardBlock(
        userInfoDto: UserInfoDto,
    ) {
        vmScope.launch {
            loading.postValue(true)
            interactor.hardBlock(userInfoDto)
            fromUserDto(userInfoDto.userMinimalDto)
            loading.postValue(false)
        }
    }



    val relaunche = LiveEvent<Boolean>()

    /**
     * Saves the id and password returned by getUserSecrets to Preferences with adminLoginMode set,
     * then relaunche asks the screen to restart; if fetching the secrets fails, nothing is saved.
     */
    fun login(userInfoDto: UserInfoDto) {
        vmScope.launch {
            loading.postValue(true)
            interactor.getUserSecrets(userInfoDto).apply {
                Preferences.myUserId = id
                Preferences.myUserLocalDetials = userInfoDto
                Preferences.password = password
                Preferences.adminLoginMode = true
            }
            loading.postValue(false)
            relaunche.call()
        }
    }
    fun changeNickName(
        userInfoDto: UserInfoDto,
        nickName: String
    ) {
        vmScope.launch {
            loading.postValue(true)
            val checkNickName = interactor.changeUserNickname(
                userInfoDto.id,
                nickName,
            )
            // A false result means the nickname was not accepted; the user is reloaded only after
            // a successful change.
            if (!checkNickName) {
                nickNameNotAvailable.call()
            } else {
                nickNameChanged.call()
                fromUserDto(userInfoDto.userMinimalDto)
            }
            loading.postValue(false)
        }
    }

    override fun onException(ex: Throwable) {
        // A failed request also ends the loading it started.
        loading.postValue(false)
        super.onException(ex)
    }
}
