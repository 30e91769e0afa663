/*
 * Keeps the all-questions screen's list as a mixed list of questions, an optional Adds entry and a
 * trailing LoadMore marker, published through listToDraw. refreshList replaces the list with the
 * latest page from the interactor. loadMore drops the marker, appends the next page and adds the
 * marker again after a full page. Delete, block and answer updates edit the current list in place
 * and post the affected position through removeItem or updateItem.
 */
package uz.untec.homiladorlikdavri.presentation.questions.allquestions

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.Adds
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore

class AllQuestionsViewModel:BaseViewModel() {

    val interactor:AllQuestionsInteractor by lazy { AllQuestionsInteractorImpl() }
    val listToDraw = MutableLiveData<ArrayList<Any>>()
    val list = listOf<QuestionDto>()
    val showAds = false
    val refreshing = MutableLiveData<Boolean>()

    /**
     * Cleared after the first refresh, so later selections of this screen do not reload.
     */
    var isFirstTimeSynced = true

    fun refreshList() {
        vmScope.launch {
            refreshing.postValue(true)
            val newList = arrayListOf<Any>()
            val newItems = interactor.getLastQuestions()
            newList.addAll(newItems)
            // A full page of 10 means more questions may be available
            if (newItems.size == QuestionsRepository.QUESTIONS_COUNT) {
                newList.add(LoadMore())
            }
            listToDraw.postValue(newList)
            refreshing.postValue(false)
        }
    }


    fun loadMore() {
        vmScope.launch {
            // Copies the current items without the LoadMore marker, so it can only end up at the
            // tail: 10 questions plus the marker become 10 questions before the new page is
            // appended.
            val newList = ArrayList<Any>(listToDraw.value?.filter { it !is LoadMore } ?: listOf())
            val newItems = interactor.getMoreQuestions()
            if (showAds) {
                newList.add(Adds())
                newList.addAll(newItems)
            } else {
                newList.addAll(newItems)
            }
            // A short page, such as 7 items, gets no marker, which ends paging.
            if (newItems.size == QuestionsRepository.QUESTIONS_COUNT) {
                newList.add(LoadMore())
            }
            listToDraw.postValue(newList)
        }

    }

    fun selectedThisScreen() {
        if (isFirstTimeSynced) {

            refreshList()
            isFirstTimeSynced = false
        }
    }

    fun deletedQuestion(questionId: String) {
        for (i in 0 until (listToDraw.value?.size ?: 0)) {
            val question = listToDraw.value?.get(i)
            if (question is QuestionDto){
                if (question.question.id == questionId){
                    // Mutates the posted list directly, so observers learn only the index; i is
                    // the position before removal, and returning right away avoids indexing the
                    // shrunk list.
                    listToDraw.value?.remove(question)
                    removeItem.postValue(i)
                    return
                }
            }
        }
    }

    /**
     * Same in-place removal as deletedQuestion.
     */
    fun blockedQuestion(questionId: String) {
        for (i in 0 until (listToDraw.value?.size ?: 0)) {
            val question = listToDraw.value?.get(i)
            if (question is QuestionDto){
                if (question.question.id == questionId){
                    listToDraw.value?.remove(question)
                    removeItem.postValue(i)
                    return
                }
            }
        }
    }

    fun updateQuestion(questionId: String, count: Int) {
        for (i in 0 until (listToDraw.value?.size ?: 0)) {
            val any = listToDraw.value?.get(i)
            if (any is QuestionDto) {
                if (any.question.id == questionId) {
                    // Stores the new answer total and clears the unseen-answer count before
                    // posting the row index.
                    any.question.answer = count
                    any.newAnswerCount = 0
                    updateItem.postValue(i)
                    return
                }
            }
        }
    }

}
