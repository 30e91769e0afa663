/*
 * Declares suspending calls that load a first page of questions, a further page, and one
 * question's details by its id.
 */
package uz.untec.homiladorlikdavri.presentation.questions.myquestions

import uz.untec.homiladorlikdavri.domain.dto.questions.MyQuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto

interface MyQuestionsInteractor {
    suspend fun getLastQuestions(): List<QuestionDto>
    suspend fun getMoreQuestions(): List<QuestionDto>
    suspend fun getOneUserQuestion(questionId: String): MyQuestionDto
}
