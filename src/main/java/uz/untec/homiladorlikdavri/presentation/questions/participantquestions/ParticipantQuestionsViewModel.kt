/*
 * Keeps the participant questions list as one LiveData of mixed items: QuestionDto entries,
 * optionally followed by a single LoadMore marker at the end. refreshList replaces the whole list
 * with the latest page from the interactor. loadMore drops the old marker, appends the next page
 * and adds a new marker if the page is full. Delete, block and answer-count changes edit the list
 * already held in listToDraw in place, then post only the affected index through removeItem or
 * updateItem. selectedThisScreen starts the first refresh once.
 */
package uz.untec.homiladorlikdavri.presentation.questions.participantquestions

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore

class ParticipantQuestionsViewModel : BaseViewModel() {

    val interactor: ParticipantQuestionsInteractor by lazy { ParticipantQuestionsInteractorImpl() }
    val list : List<QuestionDto> = emptyList()

    val listToDraw : MutableLiveData<ArrayList<Any>> = MutableLiveData()
    val refreshing : MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Lets selectedThisScreen load the list only on the first selection; later selections keep
     * what is already shown.
     */
    var isFirstTimeSynced = true

    fun refreshList(){
        vmScope.launch {
            // The refreshing flag is posted true before the load and false after the new list is
            // posted.
            refreshing.postValue(true)
            val listToDraw : ArrayList<Any> = ArrayList()
            val loadedQuestions = interactor.getLastQuestions()
            listToDraw.addAll(loadedQuestions)
            // A page of exactly QUESTIONS_COUNT items gets a LoadMore tail, since more may exist.
            // A shorter page is treated as the end, so no marker is added.
            if(loadedQuestions.size == QuestionsRepository.QUESTIONS_COUNT){
                listToDraw.add(LoadMore())
            }
            this@ParticipantQuestionsViewModel.listToDraw.postValue(listToDraw)
            refreshing.postValue(false)
        }
    }

    fun loadMore(){
        vmScope.launch {
            // Copies the current items without the LoadMore marker, so the old marker does not end
            // up between two pages. If nothing has been posted yet, it starts from an empty list.
            val listToDraw = ArrayList(this@ParticipantQuestionsViewModel.listToDraw.value?.filter { it !is LoadMore } ?: emptyList())

            val loadedQuestions = interactor.getMoreQuestions()
            listToDraw.addAll(loadedQuestions)
            if(loadedQuestions.size == QuestionsRepository.QUESTIONS_COUNT){
                listToDraw.add(LoadMore())
            }
            this@ParticipantQuestionsViewModel.listToDraw.postValue(listToDraw)
        }
    }

    fun selectedThisScreen() {
        if (isFirstTimeSynced) {
            refreshList()
            isFirstTimeSynced = false
        }
    }
    /**
     * Removes the first QuestionDto with a matching id straight from the list in listToDraw,
     * without posting a new list. Observers learn only the index i, which is its position before
     * removal. No match leaves everything unchanged.
     */
    fun deletedQuestion(questionId : String){

        for (i in 0 until (listToDraw.value?.size ?: 0)){
            val item : Any? = listToDraw.value?.get(i)
            if(item is QuestionDto){
                if(item.question.id == questionId){
                    listToDraw.value?.remove(item)
                    removeItem.postValue(i)

                    break
                }
            }
        }

    }

    fun blockedQuestion(questionId : String){
        for (i in 0 until  (listToDraw.value?.size ?: 0)){
            val item : Any? = listToDraw.value?.get(i)
            if(item is QuestionDto){
                if(item.question.id == questionId){
                    // Changes the same QuestionDto object the displayed list holds, so redrawing
                    // index i shows the blocked state.
                    item.question.blocked = true
                    updateItem.postValue(i)
                    break
                }
            }
        }
    }

    fun updateQuestion(questionId : String, count : Int) {
        for (i in 0 until (listToDraw.value?.size ?: 0)){
            val item : Any? = listToDraw.value?.get(i)
            if(item is QuestionDto){
                if(item.question.id == questionId){
                    // Stores the new answer count and clears the unseen-answer counter on that
                    // item before the redraw at index i.
                    item.question.answer = count
                    item.newAnswerCount = 0
                    updateItem.postValue(i)
                    break
                }
            }
        }
    }
}
