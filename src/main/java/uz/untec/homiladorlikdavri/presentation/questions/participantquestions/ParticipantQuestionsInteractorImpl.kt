/*
 * Implements the interactor by delegating each call to a questions repository and rebuilding every
 * returned item as a QuestionDto from its question, user and newEventCount fields.
 */
package uz.untec.homiladorlikdavri.presentation.questions.participantquestions

import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto

class ParticipantQuestionsInteractorImpl : ParticipantQuestionsInteractor {

    /**
     * Built on first access, so creating the interactor does not create the repository.
     */
    private val questionRepository: QuestionsRepository by lazy { QuestionsRepositoryImpl() }

    override suspend fun getLastQuestions(): List<QuestionDto> {
        return questionRepository.getSubscribeLastQuestions()
            .map { QuestionDto(it.question, it.user, it.newEventCount) }
    }

    override suspend fun getMoreQuestions(): List<QuestionDto> {
        return questionRepository.getSubscribeMoreQuestions()
            .map { QuestionDto(it.question, it.user, it.newEventCount) }
    }
}
