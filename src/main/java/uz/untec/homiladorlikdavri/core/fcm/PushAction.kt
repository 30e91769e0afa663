/*
 * Maps the push action strings sent in messages to enum constants.
 */
package uz.untec.homiladorlikdavri.core.fcm

enum class PushAction(val type: String) {
    ANSWER_FOR_ALL("answer"),
    QUESTION_AUTHOR("newAnswer"),
    NEW_MESSAGE("newMessage"),
    NEW_QUESTION("ques"),
    NEW_ARTICLE("article"),
    NEW_ARZ("arz"),
    QUESTION_BLOCK("QUESTION_BLOCK"),
    BLOCK("block");

    companion object {
        /**
         * This is an exact, case-sensitive comparison: "Ques" gives null, not NEW_QUESTION, and
         * null also comes back for any unknown type.
         */
        fun findByType(type: String): PushAction? {
            return values().firstOrNull { it.type == type }
        }
    }
}
