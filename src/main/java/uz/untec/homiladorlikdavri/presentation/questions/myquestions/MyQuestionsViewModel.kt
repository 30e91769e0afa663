/*
 * Keeps the user's own questions as a mixed list of QuestionDto rows, optionally followed by one
 * LoadMore marker. The list is loaded page by page through the interactor and edited in place,
 * with row indexes posted through the base class's removeItem, updateItem and moveItem signals.
 * The first refresh runs only when selectedThisScreen is called.
 */
package uz.untec.homiladorlikdavri.presentation.questions.myquestions

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore

class MyQuestionsViewModel : BaseViewModel() {
    val interactor: MyQuestionsInteractor by lazy { MyQuestionsInteractorImpl() }

    /**
     * Edits change this list in place without reposting it, so the view learns of them only
     * through the index signals.
     */
    val listToDraw = MutableLiveData<ArrayList<Any>>()

    val refreshing = MutableLiveData<Boolean>()

    var isFirstTimeSynced = true

    fun refreshList() {
        vmScope.launch {
            refreshing.postValue(true)
            val list = ArrayList<Any>()
            interactor.getLastQuestions().also {
                list.addAll(it)
                // A full page means more questions may follow
                if (it.size == QuestionsRepository.QUESTIONS_COUNT) list.add(LoadMore())
            }
            listToDraw.postValue(list)
            refreshing.postValue(false)
        }
    }

    fun loadMore() {
        vmScope.launch {
            // Copies the current rows without the LoadMore marker so the next page lands after the
            // last question; a null value starts from an empty list.
            val list = ArrayList(listToDraw.value?.filter { it !is LoadMore } ?: listOf())
            interactor.getMoreQuestions().also {
                list.addAll(it)
                // A short page adds no marker, which ends paging.
                if (it.size == QuestionsRepository.QUESTIONS_COUNT) list.add(LoadMore())
            }
            listToDraw.postValue(list)
        }
    }

    fun selectedThisScreen() {
        // The flag is cleared as soon as the refresh is launched, so later selections never
        // reload, even if that refresh is still running.
        if (isFirstTimeSynced) {
            refreshList()
            isFirstTimeSynced = false
        }
    }

    fun deletedQuestion(questionId: String) {
        // Searches by id and stops at the first match; an unknown id posts nothing.
        for (i in 0 until (listToDraw.value?.size ?: 0)) {
            val value = listToDraw.value?.get(i)
            if (value is QuestionDto && value.question.id == questionId) {
                // Removing before posting i keeps the posted index in step with the list the
                // adapter reads.
                listToDraw.value?.remove(value)
                removeItem.postValue(i)
                break
            }
        }
    }

    fun blockedQuestion(questionId: String) {
        for (i in 0 until (listToDraw.value?.size ?: 0)) {
            val value = listToDraw.value?.get(i)
            if (value is QuestionDto && value.question.id == questionId) {
                value.question.blocked = true
                updateItem.postValue(i)
                break
            }
        }
    }

    fun updateQuestion(questionId: String, count: Int) {
        for (i in 0 until (listToDraw.value?.size ?: 0)) {
            val value = listToDraw.value?.get(i)
            if (value is QuestionDto && value.question.id == questionId) {
                // Stores count as the answer total and clears the new-answer count.
                value.question.answer = count
                value.newAnswerCount = 0
                updateItem.postValue(i)
                break
            }
        }
    }

    fun answeredMyQuestion(questionId: String) {
        vmScope.launch {
            val question = interactor.getOneUserQuestion(questionId)
            val questionDto = QuestionDto(question.question, null, question.newEventCount)
            for (i in 0 until (listToDraw.value?.size ?: 0)) {
                val value = listToDraw.value?.get(i)
                if (value is QuestionDto && value.question.id == questionId) {
                    listToDraw.value?.remove(value)
                    // Moves the refreshed question to the top and posts the pair (old index, 0).
                    listToDraw.value?.add(0, questionDto)
                    moveItem.postValue(i to 0)
                    break
                }
            }
        }
    }
}
