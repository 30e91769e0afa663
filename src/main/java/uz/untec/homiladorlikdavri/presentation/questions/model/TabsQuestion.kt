package uz.untec.homiladorlikdavri.presentation.questions.model

/**
 * A question tab with its screen type, selection state and new-content flag.
 */
data class TabsQuestion(
        val typesQuestionScreen: TypesQuestionScreen,
        var isSelected:Boolean,
        var haveNew:Boolean)
