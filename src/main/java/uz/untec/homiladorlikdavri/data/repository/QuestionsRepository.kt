/*
 * Declares the suspend contract for question-and-answer data: question lists by type, user,
 * subscription and collection, posting and loading answers, likes, spam reports, removals, doctor
 * confirmation and daily limits. No behaviour is defined here, and every method suspends, so
 * callers need a coroutine or another suspend function. Results are domain DTOs, or a String or
 * Boolean whose meaning each implementation sets.
 */
package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.domain.dto.dailylimits.DailyLimitDto
import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.MyQuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.questions.SubsribedQuestionDto

interface QuestionsRepository {

    /**
     * getLastQuestions and getMoreQuestions take the same type argument and return the same list
     * type. The Last/More pairing repeats for answers, own questions, subscriptions, collections
     * and user questions.
     */
    suspend fun getLastQuestions(type: String): List<QuestionDto>

    suspend fun getMoreQuestions(type: String): List<QuestionDto>

    suspend fun getLastAnswers(questionId: String): List<AnswerDto>

    suspend fun getMoreAnswers(questionId: String): List<AnswerDto>

    suspend fun addLikeAnswer(questionId: String, answerId: String): String

    suspend fun minusLikeAnswer(questionId: String, answerId: String): String

    suspend fun loadAllAnswers(questionId: String): List<AnswerDto>

    suspend fun toQuestion(
        questionText: String,
        lang: String,
        type: String,
        photoId: String?,
    ): Boolean

    /**
     * Implementations use the defaults declared here, because Kotlin does not let an override
     * restate default values. A caller may omit questionId and replyAnswerId; replyAnswerId is
     * then null.
     */
    suspend fun toAnswer(
        questionId: String = "",
        bodyAnswer: String,
        replyAnswerId: String? = null
    ): AnswerDto

    suspend fun reportQuestionSpam(questionId: String): QuestionMinimalDto

    suspend fun getQuestionLimits(): DailyLimitDto

    suspend fun saveCountAnswers(questionId: String, count: Int): String

    suspend fun removeMyQuestion(questionId: String): String

    suspend fun removeAnswer(answerId: String): String

    suspend fun toMyCollection(questionId: String): String

    suspend fun getMyLastQuestions(): List<MyQuestionDto>

    suspend fun getMyMoreQuestions(): List<MyQuestionDto>

    suspend fun getOneUserQuestion(questionId: String): MyQuestionDto

    suspend fun getOneAnswer(answerId: String): AnswerDto

    suspend fun getSubscribeLastQuestions(): List<SubsribedQuestionDto>

    suspend fun getSubscribeMoreQuestions(): List<SubsribedQuestionDto>

    suspend fun removeFromMyCollection(questionId: String): String

    suspend fun getMyLastCollectionQuestions(): List<QuestionDto>

    suspend fun getMyMoreCollectionQuestions(): List<QuestionDto>

    suspend fun getUserLastQuestions(userId: String): List<QuestionMinimalDto>

    suspend fun getUserMoreQuestions(userId: String): List<QuestionMinimalDto>

    suspend fun doctorConfirm(answerId: String): String

    suspend fun doctorUnConfirm(answerId: String): String


    companion object {
        /**
         * These compile-time constants are read through the interface name, for example
         * QuestionsRepository.ANSWERS_COUNT, with no instance needed.
         */
        const val QUESTIONS_COUNT = 10
        const val ANSWERS_COUNT = 20
    }
}
