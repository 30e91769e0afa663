/*
 * Passes every call on to a repository that is built on first use. The two list calls turn each
 * repository item into a QuestionDto with its question, null in the second slot, and its new event
 * count.
 */
package uz.untec.homiladorlikdavri.presentation.questions.myquestions

import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.questions.MyQuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto

class MyQuestionsInteractorImpl : MyQuestionsInteractor {

    /**
     * Built lazily, so creating the interactor does not create the repository until the first call
     * needs it.
     */
    private val questionRepository: QuestionsRepository by lazy { QuestionsRepositoryImpl() }

    override suspend fun getLastQuestions(): List<QuestionDto> {
        // The second QuestionDto argument is always null for both list loads.
        return questionRepository.getMyLastQuestions().map { QuestionDto(it.question,null,it.newEventCount) }
    }

    override suspend fun getMoreQuestions(): List<QuestionDto> {
        return questionRepository.getMyMoreQuestions().map { QuestionDto(it.question,null,it.newEventCount) }
    }

    override suspend fun getOneUserQuestion(questionId: String): MyQuestionDto {
        return questionRepository.getOneUserQuestion(questionId)
    }

}
