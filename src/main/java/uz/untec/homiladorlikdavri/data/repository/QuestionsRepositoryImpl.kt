/*
 * Loads and changes questions and answers through a remote questions service, and keeps two pieces
 * of local state: how many answers were counted for each question, and which answers were liked.
 * Every list here pages the same way. A "last" call resets its page counter to 0 and records the
 * date of the first item. The matching "more" call increments the counter and sends that date as
 * the top date. Each list has its own counter and date on this instance, so a "more" call
 * continues whichever load of that list ran last. Network calls run inside retryIO, and most
 * changing calls return the literal "sucsess" or "fail".
 */
package uz.untec.homiladorlikdavri.data.repository

import android.util.Log
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.dao.AnswerLikeDao
import uz.untec.homiladorlikdavri.data.local.dao.QuestionCountDao
import uz.untec.homiladorlikdavri.data.local.entity.AnswersLike
import uz.untec.homiladorlikdavri.data.local.entity.QuestionCount
import uz.untec.homiladorlikdavri.data.remote.service.QuestionsServices
import uz.untec.homiladorlikdavri.domain.dto.dailylimits.DailyLimitDto
import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.MyQuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.questions.SubsribedQuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.requests.AddAnswerRequest
import uz.untec.homiladorlikdavri.domain.dto.questions.requests.AnswerGetRequest
import uz.untec.homiladorlikdavri.domain.dto.questions.requests.AskQuestionRequest
import uz.untec.homiladorlikdavri.domain.dto.questions.requests.QuestionGetRequest
import uz.untec.homiladorlikdavri.util.retryIO

/**
 * The default arguments take the service from QuestionsServices.get() and both DAOs from the
 * shared LocalDatabase instance, so callers can pass other implementations instead.
 */
class QuestionsRepositoryImpl(
    private val questionsServices: QuestionsServices = QuestionsServices.get(),
    private val questionCountDao: QuestionCountDao = LocalDatabase.instanceDatabase.questionCountDao(),
    private val answerLikeDao: AnswerLikeDao = LocalDatabase.instanceDatabase.answerLikeDao()
) : QuestionsRepository {
    //LAST QUESTIONS
    private var allQuestionpageCount = 0
    /**
     * Anchor for getMoreQuestions. It stays null until getLastQuestions has received a non-empty
     * page, and it keeps its old value when a later first page comes back empty.
     */
    private var allQuestionDate: Long? = null
    /**
     * Example of the new-answer count: if the server reports 7 answers and 5 are stored locally,
     * newAnswerCount becomes 2. If 9 are stored, the result is clamped to 0. If nothing is stored,
     * the DTO keeps its own value.
     */
    override suspend fun getLastQuestions(type: String): List<QuestionDto> {
        // The counter is reset before the request, so getMoreQuestions afterwards asks for page 1.
        allQuestionpageCount = 0

        val questionResponse = retryIO {
            questionsServices.getQuestions(QuestionGetRequest(page = allQuestionpageCount, pageSize = QuestionsRepository.QUESTIONS_COUNT, typeId = type))
        }
        if (questionResponse.isNotEmpty()) {
            allQuestionDate = questionResponse[0].question.date
        }
        for (questionDto in questionResponse) {
            // This reads from the local database once per question on the page.
            val countAnswers = questionCountDao.getCountNew(questionDto.question.id)
            if (countAnswers != null) {
                var countAnswer = questionDto.question.answer - countAnswers
                if (countAnswer < 0) {
                    countAnswer = 0
                }
                questionDto.newAnswerCount = countAnswer
            }
        }

        return questionResponse
    }

    /**
     * The counter is incremented before the request. The anchor date is not kept per type, so
     * passing a different type than the last getLastQuestions call still sends that call's date.
     */
    override suspend fun getMoreQuestions(type: String): List<QuestionDto> {
        allQuestionpageCount++
        val questionResponse = retryIO {
            questionsServices.getQuestions(
                QuestionGetRequest(
                    topQuestionDate = allQuestionDate,
                    page = allQuestionpageCount,
                    pageSize = QuestionsRepository.QUESTIONS_COUNT,
                    typeId = type
                )
            )
        }
        // This is the same new-answer calculation as in getLastQuestions, applied to the next
        // page.
        for (questionDto in questionResponse) {
            val countAnswers = questionCountDao.getCountNew(questionDto.question.id)
            if (countAnswers != null) {
                var countAnswer = questionDto.question.answer - countAnswers
                if (countAnswer < 0) {
                    countAnswer = 0
                }
                questionDto.newAnswerCount = countAnswer
            }
        }
        return questionResponse
    }

    override suspend fun toQuestion(
        questionText: String,
        lang: String,
        type: String,
        photoId: String?
    ): Boolean {
        // Only the HTTP result is checked here. Anything thrown inside retryIO reaches the caller.
        val response = retryIO {
            questionsServices.askQuestion(
                AskQuestionRequest(
                    questionText,
                    lang,
                    type,
                    photoId
                )
            )
        }

        if (response.isSuccessful)
            return true
        else {
            // When there is no error body, an empty string is logged.
            Log.d("LOG_ERROR", response.errorBody()?.string() ?: "")
            return false
        }
    }

    /**
     * An unsuccessful response throws IllegalStateException with no message. A successful response
     * returns its body through a non-null assertion.
     */
    override suspend fun getQuestionLimits(): DailyLimitDto {
        val response = retryIO { questionsServices.getDailyLimits() }
        if (response.isSuccessful)
            return response.body()!!
        else
            throw IllegalStateException()
    }

    //USER QUESTIONS
    private var userQuestionpageCount = 0
    /**
     * This date is taken from the first item returned by getUserLastQuestions.
     */
    private var topUserQuestionDate: Long? = null
    /**
     * Unlike getLastQuestions, no local answer counts are applied to this list.
     */
    override suspend fun getUserLastQuestions(userId: String): List<QuestionMinimalDto> {
        userQuestionpageCount = 0
        val allQuestionResponse = retryIO {
            questionsServices.getUserQuestions(
                QuestionGetRequest(page = userQuestionpageCount, pageSize = QuestionsRepository.QUESTIONS_COUNT),
                userId = userId
            )
        }
        if (allQuestionResponse.isNotEmpty())
            topUserQuestionDate = allQuestionResponse[0].date
        return allQuestionResponse
    }

    /**
     * The counter and the anchor date are not tied to userId. They continue from whatever
     * getUserLastQuestions loaded last.
     */
    override suspend fun getUserMoreQuestions(userId: String): List<QuestionMinimalDto> {
        userQuestionpageCount++
        return retryIO {
            questionsServices.getUserQuestions(
                QuestionGetRequest(
                    topQuestionDate = topUserQuestionDate,
                    page = userQuestionpageCount,
                    pageSize = QuestionsRepository.QUESTIONS_COUNT
                ),
                userId = userId
            )
        }
    }

    //MY QUESTIONS
    private var myQuestionpageCount = 0
    private var topMyQuestionDate: Long? = null
    /**
     * The first page of the current user's own questions. It resets myQuestionpageCount and
     * records topMyQuestionDate.
     */
    override suspend fun getMyLastQuestions(): List<MyQuestionDto> {
        myQuestionpageCount = 0
        val allQuestionResponse = retryIO {
            questionsServices.getMyQuestions(QuestionGetRequest(page = myQuestionpageCount, pageSize = QuestionsRepository.QUESTIONS_COUNT))
        }
        if (allQuestionResponse.isNotEmpty())
            topMyQuestionDate = allQuestionResponse[0].date
        return allQuestionResponse
    }

    /**
     * This call should follow getMyLastQuestions. Otherwise it requests page 1 with a null top
     * date.
     */
    override suspend fun getMyMoreQuestions(): List<MyQuestionDto> {
        myQuestionpageCount++
        return retryIO {
            questionsServices.getMyQuestions(
                QuestionGetRequest(
                    topQuestionDate = topMyQuestionDate,
                    page = myQuestionpageCount,
                    pageSize = QuestionsRepository.QUESTIONS_COUNT
                )
            )
        }
    }

    //MY COLLECTION QUESTIONS
    private var collectionQuestionpageCount = 0
    private var collectionQuestionDate: Long? = null
    /**
     * Favourite questions are read through getFavoriteQuestions. The anchor is the date of the
     * first question's inner question.
     */
    override suspend fun getMyLastCollectionQuestions(): List<QuestionDto> {
        collectionQuestionpageCount = 0
        val allQuestionResponse = retryIO {
            questionsServices.getFavoriteQuestions(
                QuestionGetRequest(
                    page = collectionQuestionpageCount,
                    pageSize = QuestionsRepository.QUESTIONS_COUNT
                )
            )
        }
        if (allQuestionResponse.isNotEmpty())
            collectionQuestionDate = allQuestionResponse[0].question.date
        return allQuestionResponse
    }

    /**
     * Continues the favourites list from collectionQuestionDate.
     */
    override suspend fun getMyMoreCollectionQuestions(): List<QuestionDto> {
        collectionQuestionpageCount++
        return retryIO {
            questionsServices.getFavoriteQuestions(
                QuestionGetRequest(
                    topQuestionDate = collectionQuestionDate,
                    page = collectionQuestionpageCount,
                    pageSize = QuestionsRepository.QUESTIONS_COUNT
                )
            )
        }
    }

    //SUBSCRIBED QUESTIONS
    private var subscribedQuestionpageCount = 0
    private var subscribedQuestionDate: Long? = null
    /**
     * The first page of subscribed questions. The anchor is the date of its first item.
     */
    override suspend fun getSubscribeLastQuestions(): List<SubsribedQuestionDto> {
        subscribedQuestionpageCount = 0
        val allQuestionResponse = retryIO {
            questionsServices.getMySubscribedQuestions(QuestionGetRequest(page = subscribedQuestionpageCount, pageSize = QuestionsRepository.QUESTIONS_COUNT))
        }
        if (allQuestionResponse.isNotEmpty())
            subscribedQuestionDate = allQuestionResponse[0].date
        return allQuestionResponse
    }

    /**
     * Continues the subscribed list from subscribedQuestionDate.
     */
    override suspend fun getSubscribeMoreQuestions(): List<SubsribedQuestionDto> {
        subscribedQuestionpageCount++
        return retryIO {
            questionsServices.getMySubscribedQuestions(
                QuestionGetRequest(
                    topQuestionDate = subscribedQuestionDate,
                    page = subscribedQuestionpageCount,
                    pageSize = QuestionsRepository.QUESTIONS_COUNT
                )
            )
        }
    }

    /**
     * The request and the success check both sit inside retryIO. Callers compare the result
     * against the literal "sucsess".
     */
    override suspend fun toMyCollection(questionId: String): String {
        return retryIO {
            val response = questionsServices.addToFavoriteQuestion(questionId)
            if (response.isSuccessful) "sucsess" else "fail"
        }
    }

    /**
     * This follows the same pattern as toMyCollection, using the remove endpoint.
     */
    override suspend fun removeFromMyCollection(questionId: String): String {
        return retryIO {
            val response = questionsServices.removeFromFavoriteQuestion(questionId)
            if (response.isSuccessful) "sucsess" else "fail"
        }
    }

    /**
     * Deletes the question on the server and maps the HTTP result to "sucsess" or "fail".
     */
    override suspend fun removeMyQuestion(questionId: String): String {
        return retryIO {
            val response = questionsServices.removeQuestion(questionId)
            if (response.isSuccessful) "sucsess" else "fail"
        }
    }

    //ANSWERS

    private var answerpageCount = 0
    /**
     * Anchor for getMoreAnswers. It is set only by getLastAnswers, and only when that call's page
     * is non-empty.
     */
    private var answerDate: Long? = null
    /**
     * Three steps run in order: liked answers are marked from local storage, the anchor date is
     * recorded, and replies are resolved.
     */
    override suspend fun getLastAnswers(questionId: String): List<AnswerDto> {
        answerpageCount = 0

        val answerResponse = retryIO {
            questionsServices.getAnswer(
                AnswerGetRequest(
                    questionId = questionId,
                    page = answerpageCount,
                    pageSize = QuestionsRepository.ANSWERS_COUNT
                )
            )
        }
        // The liked IDs are read once per page. The contains check then scans this list for each
        // answer.
        val likes = answerLikeDao.getLikedAnswers(questionId).map { it.answerId }
        for (answerDto in answerResponse) {
            if (likes.contains(answerDto.answer.id))
                answerDto.isLiked = true
        }
        if (answerResponse.isNotEmpty())
            answerDate = answerResponse[0].answer.date

        // Example: if answer B replies to A and A is on this page, B.replyAnswer becomes that same
        // A object. Otherwise A is fetched, along with its own reply chain.
        for (answerDto in answerResponse) {
            if (!answerDto.answer.replyAnswerId.isNullOrEmpty()) {
                var answer = answerResponse.firstOrNull { answerDto.answer.replyAnswerId == it.answer.id }
                if (answer == null)
                    // The fallback to an empty string is not reached here, because the condition
                    // above already excludes null and empty IDs.
                    answer = getOneAnswer(answerDto.answer.replyAnswerId ?: "")
                answerDto.replyAnswer = answer
            }
        }

        return answerResponse
    }

    /**
     * This does not update answerDate. Reply targets are looked up only in this new page before
     * falling back to getOneAnswer.
     */
    override suspend fun getMoreAnswers(questionId: String): List<AnswerDto> {
        answerpageCount++
        val answerResponse = retryIO {
            questionsServices.getAnswer(
                AnswerGetRequest(
                    questionId = questionId,
                    topAnswerDate = answerDate,
                    page = answerpageCount,
                    pageSize = QuestionsRepository.ANSWERS_COUNT
                )
            )
        }
        val likes = answerLikeDao.getLikedAnswers(questionId).map { it.answerId }
        for (answerDto in answerResponse) {
            if (likes.contains(answerDto.answer.id))
                answerDto.isLiked = true
        }
        for (answerDto in answerResponse) {
            if (!answerDto.answer.replyAnswerId.isNullOrEmpty()) {
                var answer = answerResponse.firstOrNull { answerDto.answer.replyAnswerId == it.answer.id }
                if (answer == null)
                    answer = getOneAnswer(answerDto.answer.replyAnswerId ?: "")
                answerDto.replyAnswer = answer
            }
        }
        return answerResponse
    }

    /**
     * The local like is inserted before the request and stays stored even when the server answers
     * "fail".
     */
    override suspend fun addLikeAnswer(questionId: String, answerId: String): String {
        answerLikeDao.insert(AnswersLike(answerId, questionId))
        return retryIO {
            addLikeAnswerResult(answerId)
        }
    }

    /**
     * The local like is deleted before the request, whatever the server then returns.
     */
    override suspend fun minusLikeAnswer(questionId: String, answerId: String): String {
        answerLikeDao.delete(answerId)
        return retryIO {
            minusLikeAnswerResult(answerId)
        }
    }

    /**
     * Helper run inside retryIO by addLikeAnswer.
     */
    private suspend fun addLikeAnswerResult(answerId: String): String {
        val response = questionsServices.likeAnswer(answerId)
        with(response) {
            // Unsuccessful responses give "fail". Callers must match the literal "sucsess" spelling
            // exactly.
            return if (isSuccessful) "sucsess" else "fail"
        }
    }

    /**
     * Helper run inside retryIO by minusLikeAnswer.
     */
    private suspend fun minusLikeAnswerResult(answerId: String): String {
        val response = questionsServices.unlikeAnswer(answerId)
        with(response) {
            // Unsuccessful responses give "fail". Callers must match the literal "sucsess" spelling
            // exactly.
            return if (isSuccessful) "sucsess" else "fail"
        }
    }

    override suspend fun doctorConfirm(answerId: String): String {
        TODO("not implemented")
    }

    override suspend fun doctorUnConfirm(answerId: String): String {
        TODO("not implemented")
    }

    /**
     * Recurses along the reply chain, with one request per level. For a chain where C replies to B
     * and B replies to A, getOneAnswer(C) makes three requests. It stops at an answer with a null
     * or empty replyAnswerId.
     */
    override suspend fun getOneAnswer(answerId: String): AnswerDto {
        val answerDto = retryIO { questionsServices.getOneAnswer(answerId) }
        if (answerDto.answer.replyAnswerId.isNullOrEmpty())
            return answerDto
        answerDto.replyAnswer = getOneAnswer(answerDto.answer.replyAnswerId ?: "")
        return answerDto
    }

    /**
     * The server's DTO is returned as it is. isLiked and replyAnswer are not filled in here.
     */
    override suspend fun toAnswer(questionId: String, bodyAnswer: String, replyAnswerId: String?): AnswerDto {
        return retryIO {
            questionsServices.addAnswer(
                AddAnswerRequest(
                    questionId = questionId,
                    bodyAnswer = bodyAnswer,
                    replyAnswerId = replyAnswerId
                )
            )
        }

    }

    /**
     * Deletes the answer on the server and maps the HTTP result to "sucsess" or "fail".
     */
    override suspend fun removeAnswer(answerId: String): String {
        return retryIO {
            val response = questionsServices.removeAnswer(answerId)
            if (response.isSuccessful) "sucsess" else "fail"
        }
    }

    /**
     * Only questionId is set, so paging relies on AnswerGetRequest's defaults. No paging state,
     * likes or replies are touched.
     */
    override suspend fun loadAllAnswers(questionId: String): List<AnswerDto> {
        return retryIO {
            questionsServices.getAnswer(AnswerGetRequest(questionId = questionId))
        }
    }

    /**
     * Returns the service result directly, with no local state involved.
     */
    override suspend fun getOneUserQuestion(questionId: String): MyQuestionDto {
        return retryIO { questionsServices.getOneMyUserQuestion(questionId) }
    }

    /**
     * Returns whatever question DTO the service sends back after the report.
     */
    override suspend fun reportQuestionSpam(questionId: String): QuestionMinimalDto {
        return retryIO { questionsServices.reportToSpamQuestion(questionId) }
    }

    /**
     * Stores the count that getLastQuestions and getMoreQuestions subtract from the server's
     * answer total. It returns "sucsess" once the insert returns.
     */
    override suspend fun saveCountAnswers(questionId: String, count: Int): String {
        retryIO { questionCountDao.insert(QuestionCount(questionId, count)) }
        return "sucsess"
    }

}
