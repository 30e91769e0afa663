/*
 * Suspending contract for loading a first batch of questions and then further batches.
 */
package uz.untec.homiladorlikdavri.presentation.questions.participantquestions

import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto

interface ParticipantQuestionsInteractor {
    suspend fun getLastQuestions(): List<QuestionDto>
    suspend fun getMoreQuestions(): List<QuestionDto>
}
