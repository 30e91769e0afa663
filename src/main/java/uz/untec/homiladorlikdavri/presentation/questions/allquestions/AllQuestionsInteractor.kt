/*
 * Loads the newest questions, or a further page of them, as a list of QuestionDto.
 */
package uz.untec.homiladorlikdavri.presentation.questions.allquestions

import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto

interface AllQuestionsInteractor {
    suspend fun getLastQuestions():List<QuestionDto>
    suspend fun getMoreQuestions():List<QuestionDto>
}
