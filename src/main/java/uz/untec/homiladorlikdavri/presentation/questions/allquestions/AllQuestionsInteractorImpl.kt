/*
 * Fixes the question-list requests to the "all" category by passing that key to the repository on
 * both the first load and each further page.
 */
package uz.untec.homiladorlikdavri.presentation.questions.allquestions

import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto

class AllQuestionsInteractorImpl : AllQuestionsInteractor {

    /**
     * Created on first use, so nothing is built until a request is made.
     */
    private val questionRepository: QuestionsRepository by lazy {
        QuestionsRepositoryImpl()
    }

    /**
     * The same "all" key goes to both calls, so both pages come from the same list.
     */
    override suspend fun getLastQuestions(): List<QuestionDto> =
        questionRepository.getLastQuestions("all")


    override suspend fun getMoreQuestions(): List<QuestionDto> =
        questionRepository.getMoreQuestions("all")

}
