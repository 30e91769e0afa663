/*
 * Declares the suspend operations behind the question detail screen: reading a question's answers
 * in full or page by page, posting and fetching single answers, likes, removals, spam reports and
 * saving the answer count.
 */
package uz.untec.homiladorlikdavri.presentation.detailquestion

import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto

interface QuestionDetailInteractor {

    suspend fun loadAllAnswers(questionId: String): List<AnswerDto>

    suspend fun removeMyQuestion(questionId: String): String

    suspend fun getLastAnswers(questionId: String): List<AnswerDto>

    suspend fun getMoreAnswers(questionId: String): List<AnswerDto>

    /**
     * Overrides in Kotlin cannot redeclare default values, so these defaults also apply to calls
     * made through implementations.
     */
    suspend fun toAnswer(questionId: String = "", bodyAnswer: String, replyAnswerId: String? = null): AnswerDto

    suspend fun getOneAnswer(answerId: String): AnswerDto

    suspend fun saveAnswerCounts(questionId: String, count: Int): String

    suspend fun reportSpam(questionId: String): QuestionMinimalDto

    suspend fun removeAnswer(answerId: String): String

    suspend fun addLikeAnswer(questionId: String, answerId: String): String

    suspend fun minusLikeAnswer(questionId: String, answerId: String): String

}
