package uz.untec.homiladorlikdavri.presentation.newquestion

import uz.untec.homiladorlikdavri.domain.dto.dailylimits.DailyLimitDto

/**
 * Sends questions and reads daily question limits for the new-question screen.
 */
interface NewQuestionInteractor {

    suspend fun toQuestion (questionText:String,lang:String,type:String,photoId:String?):Boolean

    suspend fun getQuestionLimits(): DailyLimitDto
}
