package uz.untec.homiladorlikdavri.data.repository

internal suspend fun QuestionsRepositoryImpl.minusLikeAnswerResult(answerId: String): String {
    val response = questionsServices.unlikeAnswer(answerId)
    with(response) {
        // Unsuccessful responses give "fail". Callers must match the literal "sucsess" spelling
        // exactly.
        return if (isSuccessful) "sucsess" else "fail"
    }
}
