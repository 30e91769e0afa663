package uz.untec.homiladorlikdavri.data.repository

internal suspend fun QuestionsRepositoryImpl.addLikeAnswerResult(answerId: String): String {
    val response = questionsServices.likeAnswer(answerId)
    with(response) {
        // Unsuccessful responses give "fail". Callers must match the literal "sucsess" spelling
        // exactly.
        return if (isSuccessful) "sucsess" else "fail"
    }
}
