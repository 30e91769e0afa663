/*
 * Keeps the state of one question's detail screen: the question and a single list whose first item
 * is the question, followed by loaded AnswerDto items and, while more pages may exist, one
 * trailing LoadMore marker. setData has to run first, because every other method reads the
 * lateinit questionDto. loadingAnswers fetches the first page and loadingMoreAnswers appends later
 * pages. Once a page comes back shorter than the limit, the list counts as complete and a topic
 * subscription is requested. From then on, pushed or sent answers are appended and the stored
 * answer count is recomputed as list size minus one.
 */
package uz.untec.homiladorlikdavri.presentation.detailquestion

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewAnswer
import uz.untec.homiladorlikdavri.presentation.UpdateQuestion
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.toolkit.utils.LiveEvent

class QuestionDetailViewModel : BaseViewModel() {
    /**
     * Created lazily, on first use by any action.
     */
    private val interactor: QuestionDetailInteractor by lazy { QuestionDetailInteractorImpl() }
    /**
     * questionDto is assigned at once, while observers of question receive it later through
     * postValue.
     */
    fun setData(questionDto: QuestionDto, type: TypesQuestionScreen) {
        this.questionDto = questionDto
        question.postValue(questionDto)
        from = type
    }

    lateinit var questionDto: QuestionDto
    val question = MutableLiveData<QuestionDto>()
    /**
     * Defaults to ALL until setData supplies the screen that opened this one.
     */
    var from: TypesQuestionScreen = TypesQuestionScreen.ALL
    val replyAnswer = MutableLiveData<AnswerDto?>()
    val sendingAnswer = MutableLiveData<Boolean>()
    val shareMessage = LiveEvent<List<AnswerDto>>()
    val thisQuestionDeleted = LiveEvent<QuestionDto>()
    val thisQuestionBlocked = LiveEvent<QuestionDto>()
    val updateHeader = LiveEvent<Boolean>()
    /**
     * Set to true only after a short page arrives and never cleared here; push handling and local
     * appends of sent answers depend on it.
     */
    var fullDownloadAnswers = false
    /**
     * Item 0 is the question, so answer positions and counts below are offset by one.
     */
    val listToView = MutableLiveData<ArrayList<Any>>()
    var loadingAnswers = true
   var subsribeTopic=MutableLiveData<String>()
    var unSubsribeTopic=MutableLiveData<String>()
    fun loadingAnswers() {
        loadingAnswers = true
        // setValue replaces the list synchronously so the question shows while the page loads;
        // LiveData requires this call on the main thread.
        listToView.value = arrayListOf(questionDto!!)
        vmScope.launch {
            val lastAnswers = mutableListOf<Any>()
            val newanswers = interactor.getLastAnswers(questionDto!!.question.id)
            lastAnswers.add(questionDto!!)
            lastAnswers.addAll(newanswers)
            // a full page of 20 means more answers may follow
            if (newanswers.size == QuestionsRepository.ANSWERS_COUNT) {
                lastAnswers.add(LoadMore())
            } else {
                fullDownloadAnswers = true
                subsribeTopic()
            }
            loadingAnswers = false
            listToView.postValue(ArrayList(lastAnswers))
        }
    }

    /**
     * Answer ids whose fetch is still running, so repeated pushes for one id start only one fetch.
     */
    var newAnswerResponsesQueue=HashMap<String,Boolean>()

    private fun onNewAnswerPush(newAnswer: NewAnswer) {

        // Pushes for other questions are ignored, and so are pushes before the full download,
        // since those answers arrive with a later page.
        if (questionDto.question.id == newAnswer.questionId) {
            if (fullDownloadAnswers) {
                listToView.value?.forEach {
                    if (it is AnswerDto && it.answer.id == newAnswer.answerId) {
                        return
                    }
                }
                if(newAnswerResponsesQueue[newAnswer.answerId]!=null){
                    return
                }
                newAnswerResponsesQueue[newAnswer.answerId]=true
                vmScope.launch {
                    var fetchedAnswer = interactor.getOneAnswer(newAnswer.answerId)
                    // The id is released before the duplicate check, so it is cleared even when
                    // the fetched answer is then dropped.
                    newAnswerResponsesQueue.remove(fetchedAnswer.answer.id)
                    // sendAnswer may have added this screen's own answer while the fetch ran.
                    if (listToView.value?.any { it is AnswerDto && it.answer.id == fetchedAnswer.answer.id } == true) return@launch
                    listToView.value?.add(fetchedAnswer)
                    // Example: after the add the list holds the question plus two answers, size 3,
                    // so the count becomes 2.
                    questionDto.question.answer= listToView.value?.size?.minus(1) ?:return@launch
                    updateHeader.call()
                    insertItem.postValue(questionDto.question.answer)
                }
            }
        }

    }

    fun loadingMoreAnswers() {
        vmScope.launch {

            val morelist = mutableListOf<Any>()
            // The old LoadMore marker is dropped first, so at most one marker stays at the end.
            morelist.addAll(listToView.value?.filter { it !is LoadMore } ?: listOf())
            val newanswers = interactor.getMoreAnswers(questionDto!!.question.id)

            morelist.addAll(newanswers)
            // a full page of 20 means more answers may follow
            if (newanswers.size == QuestionsRepository.ANSWERS_COUNT) {
                morelist.add(LoadMore())
            } else {
                fullDownloadAnswers = true
                subsribeTopic()
            }
            listToView.postValue(ArrayList(morelist))
        }
    }

    fun shareQuestion() {

        vmScope.launch {
            // Loads every answer from the interactor, not only those already in the list.
            val newanswers=interactor.loadAllAnswers(questionDto!!.question.id)
            shareMessage.postValue(newanswers)
        }
    }
    fun deleteQuestion(){
        vmScope.launch {
           val message= interactor.removeMyQuestion(questionDto!!.question.id)
            if(message=="sucsess"){
                thisQuestionDeleted.postValue(questionDto)
            }
        }
    }
    fun reportSpam(){
        vmScope.launch {
            val reported=interactor.reportSpam(questionDto.question.id)
            // The server's report result overwrites the shared question object; a blocked question
            // gets the blocked event instead of a header refresh.
            questionDto.question.also { question ->
                question.reportsCount=reported.reportsCount
                question.reporterUsers=reported.reporterUsers
                question.answer=reported.answer
                question.blocked=reported.blocked
                if(question.blocked ) {
                    thisQuestionBlocked.postValue(questionDto)
                }else {
                    updateHeader.postValue(true)
                }
            }


        }
    }

    fun replyToAnswer(answerDto: AnswerDto?) {
        replyAnswer.postValue(answerDto)
    }

    fun saveAnswersCount() {

        vmScope.launch {
            var answersCount = questionDto.question.answer
            // Example: the question plus five answers gives 6 − 1 = 5; before the full download
            // the stored count is kept.
            if (fullDownloadAnswers) {
                // the first list item is the question itself
                answersCount = (listToView.value?.size ?: 0) - 1

            }
            // NonCancellable lets the save and the broadcast finish even if the scope is cancelled
            // while the screen closes.
            withContext(NonCancellable) {
                interactor.saveAnswerCounts(questionDto.question.id, answersCount)
                HomiladorlikDavriApplication.eventMessages.postValue(
                    UpdateQuestion(
                        questionDto.question.id,
                        answersCount
                    )
                )
            }
        }
    }

    fun liked(answerDto: AnswerDto) {
        vmScope.launch {
            val questionId = questionDto.question.id
            val answerId = answerDto.answer.id
            // Toggles the like; the local likes and isLiked change only after the interactor call
            // returns.
            if (answerDto.isLiked) {
                interactor.minusLikeAnswer(questionId, answerId)
                answerDto.answer.likes--
                answerDto.isLiked = false
            } else {
                interactor.addLikeAnswer(questionId, answerId)
                answerDto.answer.likes++
                answerDto.isLiked = true
            }

            listToView.value?.indexOf(answerDto)?.let {
                // Index 0 is the question and −1 means the answer is not in the list; both skip
                // the update.
                if (it > 0) {
                    updateItem.postValue(it)
                }
            }
        }
    }
    fun removeAnswer(answerDto: AnswerDto) {
        vmScope.launch {
            interactor.removeAnswer(answerDto.answer.id)

            // The position is read before removal so that removeItem gets the index the row had.
            listToView.value?.indexOf(answerDto)?.let {
                listToView.value?.remove(answerDto)
                if (it > 0) {
                    removeItem.postValue(it)
                }
            }
        }
    }

    fun sendAnswer(text: String) {
        vmScope.launch {
            sendingAnswer.postValue(true)
            val questionId = questionDto.question.id
            // The reply target is read when the answer is sent and cleared after the send
            // finishes.
            val answerId = replyAnswer.value?.answer?.id
            val answerDto = interactor.toAnswer(questionId, text, answerId)
            replyAnswer.value?.let {
                answerDto.replyAnswer = it
            }

            // While pages remain, the sent answer is not appended here, nor when its push has
            // already brought it.
            if (fullDownloadAnswers && listToView.value?.none { it is AnswerDto && it.answer.id == answerDto.answer.id } != false) {
                listToView.value?.add(answerDto)
                listToView.value?.size?.let {
                    // Same count rule as for pushed answers: list size minus the question item.
                    questionDto.question.answer = it - 1
                    updateHeader.call()
                    insertItem.postValue(questionDto.question.answer)
                    if(newAnswerResponsesQueue[answerDto.answer.id]!=null){

                    }
                } ?: return@launch
            }
            replyAnswer.postValue(null)
            sendingAnswer.postValue(false)


        }
    }

    fun unsubsribeTopic() {
        // Posts the question id as the topic name for an observer to unsubscribe from.
        unSubsribeTopic.postValue(questionDto.question.id)
    }

    fun subsribeTopic() {
        // Called once a short page shows that all answers are loaded, so pushes only cover new
        // answers.
        subsribeTopic.postValue(questionDto.question.id)
    }

    fun newAnswerPush(newAnswer: NewAnswer) {
               // Public entry point for push messages; the private handler does all filtering.
               onNewAnswerPush(newAnswer)
    }
}
