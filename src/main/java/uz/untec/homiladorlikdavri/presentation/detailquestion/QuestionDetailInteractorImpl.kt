/*
 * Implements QuestionDetailInteractor by forwarding each call unchanged to a QuestionsRepository
 * and returning its result as is. The class does no caching, mapping or error handling, so
 * repository exceptions reach the caller directly. The repository is a QuestionsRepositoryImpl
 * created lazily on first use and then shared by all calls on this instance. Two methods change
 * name on the way through: saveAnswerCounts calls saveCountAnswers, and reportSpam calls
 * reportQuestionSpam.
 */
package uz.untec.homiladorlikdavri.presentation.detailquestion

import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto

class QuestionDetailInteractorImpl : QuestionDetailInteractor {


    /**
     * by lazy is synchronized by default, so concurrent first calls from coroutines still create a
     * single repository.
     */
    val questionRepository: QuestionsRepository by lazy {
        QuestionsRepositoryImpl()
    }


    override suspend fun loadAllAnswers(questionId: String): List<AnswerDto> {
        return questionRepository.loadAllAnswers(questionId)
    }

    override suspend fun removeMyQuestion(questionId: String): String {
        return questionRepository.removeMyQuestion(questionId)
    }


    /**
     * This class keeps no paging position; getLastAnswers and getMoreAnswers pass only the
     * question id.
     */
    override suspend fun getLastAnswers(questionId: String): List<AnswerDto> {
        return questionRepository.getLastAnswers(questionId)
    }

    override suspend fun getMoreAnswers(questionId: String): List<AnswerDto> {
        return questionRepository.getMoreAnswers(questionId)
    }

    /**
     * Defaults for questionId and replyAnswerId come from the interface, because an override
     * cannot declare its own.
     */
    override suspend fun toAnswer(
        questionId: String,
        bodyAnswer: String,
        replyAnswerId: String?,
    ): AnswerDto {
        return questionRepository.toAnswer(questionId, bodyAnswer, replyAnswerId)
    }

    override suspend fun getOneAnswer(answerId: String): AnswerDto {
        return questionRepository.getOneAnswer(answerId)
    }

    /**
     * The count is passed through unchecked, so zero or negative values reach the repository as
     * given.
     */
    override suspend fun saveAnswerCounts(questionId: String, count: Int): String {
        return questionRepository.saveCountAnswers(questionId, count)
    }

    override suspend fun reportSpam(questionId: String): QuestionMinimalDto {
        return questionRepository.reportQuestionSpam(questionId)
    }

    override suspend fun removeAnswer(answerId: String): String {
        return questionRepository.removeAnswer(answerId)
    }

    override suspend fun addLikeAnswer(questionId: String, answerId: String): String {
        return questionRepository.addLikeAnswer(questionId, answerId)
    }

    override suspend fun minusLikeAnswer(questionId: String, answerId: String): String {
        return questionRepository.minusLikeAnswer(questionId, answerId)
    }

}
