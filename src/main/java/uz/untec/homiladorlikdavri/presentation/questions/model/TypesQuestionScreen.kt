package uz.untec.homiladorlikdavri.presentation.questions.model

/**
 * The three question-list screens that tabs can point to.
 */
enum class TypesQuestionScreen {
    ALL,MY,PARTICIPATE
}
