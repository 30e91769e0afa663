/*
 * Holds an answer's priority and ids. wrap builds one from a string map, using 0 or empty strings
 * for missing keys.
 */
package uz.untec.homiladorlikdavri.presentation

data class NewAnswer(val priority: Long, val answerId: String, val questionId: String) {
    companion object {
        /**
         * For example, a map with only key "a7" gives priority 0, answerId "a7" and questionId "".
         * A non-numeric priority makes toLong throw NumberFormatException.
         */
        fun wrap(data: Map<String, String>): NewAnswer {
            return NewAnswer(
                priority = (data["priority"] ?: "0").toLong(),
                answerId = data["key"] ?: "",
                questionId = data["question"] ?: ""
            )
        }
    }
}
