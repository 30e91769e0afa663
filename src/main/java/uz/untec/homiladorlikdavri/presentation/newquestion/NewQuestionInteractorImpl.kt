package uz.untec.homiladorlikdavri.presentation.newquestion

import uz.untec.homiladorlikdavri.data.repository.QuestionsRepository
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.dailylimits.DailyLimitDto

class NewQuestionInteractorImpl : NewQuestionInteractor {

    /**
     * The repository is created on first use, only when a question is sent or limits are
     * requested, and reused afterwards.
     */
    val questionRepository: QuestionsRepository by lazy { QuestionsRepositoryImpl() }

    override suspend fun toQuestion(
        questionText: String,
        lang: String,
        type: String,
        photoId: String?
    )  = questionRepository.toQuestion(questionText, lang, type,photoId)

    override suspend fun getQuestionLimits(): DailyLimitDto = questionRepository.getQuestionLimits()

}
