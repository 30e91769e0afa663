// Stand-in for the app's REST server (see StubServer): the in-memory records it keeps (users,
// questions, answers, articles, comments, chats, messages, admin tasks, votes), loaded at start
// from seed.json, and how they are written out in the JSON shapes of the app's domain/dto classes.
package uz.untec.stubserver

import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.util.UUID

class UserRec(val id: String, var uid: String, var email: String, var password: String) {
    var role = "user"
    var nickName = ""
    var week = 0
    var status = NOT_BLOCKED
    var deviceId: String? = null
    var deviceModel: String? = null
    var region: String? = ""
    var language = "uz"
    var avatar: String? = null
    var lastseen = 0L
    var age: Int? = 0
    var emailName: String? = ""
    var phoneNumber: String? = ""
    var fullName: String? = ""
    var extraInfo: String? = ""
    var address: String? = ""
    var childCount: Int? = 0
    var childBoys: Int? = 0
    var bornDate: Long? = 0
    var answers = 0L
    var correctly = 0L
    var exp = 0L
    var question = 0L
    var badge: String? = null
    var fcmToken: String? = null
    val reporters = LinkedHashSet<String>()
    var month = ""
    var monthExp = 0L

    companion object {
        const val NOT_BLOCKED = "NOT_BLOCKED"
        const val BLOCKED = "BLOCKED"
        const val HARD_BLOCKED = "HARD_BLOCKED"
    }
}

class QuestionRec(
    val id: String, val authorId: String, val text: String, val lang: String, val typeId: String,
    val photoId: String?, val date: Long
) {
    var answer = 0
    var views = 0
    var closed = false
    var blocked = false
    var lastEvent = date
    val reporters = LinkedHashSet<String>()
    val favoriteOf = HashSet<String>()
}

class AnswerRec(
    val id: String, val questionId: String, val authorId: String, val body: String,
    val replyAnswerId: String?, val date: Long
) {
    val likers = HashSet<String>()
}

class ArticleRec(
    val id: String, val authorId: String, val date: Long, val text: String, val country: String,
    val language: String, val photoID: String?, val typeId: String?, val themeText: String?
) {
    var comments = 0
    var views = 0
}

class CommentRec(val id: String, val articleId: String, val authorId: String, val body: String, val date: Long) {
    val likers = HashSet<String>()
}

/** One side of a conversation: the owner's entry about a partner (UserChat). */
class ChatRec(val id: String, val userId: String, val partnerId: String, val roomId: String) {
    var lastMessageText = ""
    var date = 0L
    var newMessagesCount = 0
    var inBlackList = false
    var hidden = false
}

class MessageRec(
    val id: String, val roomId: String, val date: Long, val message: String, val writerId: String,
    val toUserId: String, val thumbnail: String?, val photoID: String?
)

class TaskRec(val id: String, val type: Int, val openedTime: Long) {
    var text = ""
    var userId: String? = null
    var questionId: String? = null
    val reporters = LinkedHashSet<String>()
    var closed = false
    var closedTime: Long? = null
    var adminComment: String? = null
}

class StubState(seed: File) {
    val users = LinkedHashMap<String, UserRec>()
    val questions = LinkedHashMap<String, QuestionRec>()
    val answers = LinkedHashMap<String, AnswerRec>()
    val articles = LinkedHashMap<String, ArticleRec>()
    val comments = LinkedHashMap<String, CommentRec>()
    val chats = LinkedHashMap<String, ChatRec>()
    val rooms = HashMap<String, Pair<String, String>>()
    val messages = LinkedHashMap<String, MessageRec>()
    val tasks = LinkedHashMap<String, TaskRec>()
    val hotlines = ArrayList<Map<String, Any?>>()
    val hospitals = ArrayList<Map<String, Any?>>()
    val blacklistedDevices = HashSet<String>()

    /** Answers of a question a user had seen when last reading them: "userId/questionId". */
    val seenAnswers = HashMap<String, Int>()

    /** Questions (and photo questions) asked per user per day: "userId/day". */
    val askedToday = HashMap<String, Int>()
    val askedWithPhotoToday = HashMap<String, Int>()
    var genderYes = 0
    var genderNo = 0
    private var lastTime = 0L

    init {
        @Suppress("UNCHECKED_CAST")
        val data = StubServer.json.fromJson(seed.readText()) as Map<String, Any?>
        (data["users"] as? List<Map<String, Any?>>).orEmpty().forEach { u ->
            val user = UserRec(u["id"] as String, u["uid"] as String, u["email"] as String, u["password"] as String)
            user.role = u["role"] as? String ?: "user"
            user.nickName = u["nickName"] as String
            user.language = u["language"] as? String ?: "uz"
            user.fullName = u["fullName"] as? String ?: ""
            users[user.id] = user
        }
        (data["hotlines"] as? List<Map<String, Any?>>).orEmpty().forEach { hotlines += it }
        (data["hospitals"] as? List<Map<String, Any?>>).orEmpty().forEach { hospitals += it }
    }

    /** Server time in ms, strictly increasing so that records made in one ms still sort. */
    fun now(): Long {
        lastTime = maxOf(System.currentTimeMillis(), lastTime + 1)
        return lastTime
    }

    fun newId(): String = UUID.randomUUID().toString()

    fun today(): String = LocalDate.now(ZoneOffset.UTC).toString()

    fun authenticate(credentials: Pair<String, String>?, access: Access): UserRec? {
        val user = credentials?.let { (id, password) -> users[id]?.takeIf { it.password == password } }
        if (user == null) {
            if (access == Access.OPEN) return null
            throw HttpError(401, "unknown user or wrong password")
        }
        user.lastseen = now()
        if (access == Access.OPEN) return user
        if (user.status == UserRec.HARD_BLOCKED) throw HttpError(403, "user is blocked")
        if (access == Access.ACTIVE && user.status == UserRec.BLOCKED) throw HttpError(403, "user is blocked")
        if (access == Access.ADMIN && user.role != ADMIN) throw HttpError(403, "admins only")
        return user
    }

    fun user(id: String): UserRec = users[id] ?: throw HttpError(404, "no such user")

    fun userByNick(nickName: String): UserRec? = users.values.firstOrNull { it.nickName.equals(nickName.trim(), true) }

    fun addExp(user: UserRec, delta: Long) {
        val month = YearMonth.now(ZoneOffset.UTC).toString()
        if (user.month != month) {
            user.month = month
            user.monthExp = 0
        }
        user.exp += delta
        user.monthExp += delta
    }

    fun online(user: UserRec) = System.currentTimeMillis() - user.lastseen < ONLINE_MS

    // ---- the JSON shapes of domain/dto ----

    fun userMinimal(u: UserRec, exp: Long = u.exp) = mapOf(
        "id" to u.id, "nickName" to u.nickName, "online" to online(u), "week" to u.week,
        "avatarId" to u.avatar, "answers" to u.answers, "exp" to exp, "questions" to u.question,
        "role" to u.role, "blocked" to u.status, "badge" to u.badge
    )

    fun userInfo(u: UserRec) = mapOf(
        "id" to u.id, "nickName" to u.nickName, "week" to u.week, "online" to online(u),
        "region" to u.region, "role" to u.role, "avatar" to u.avatar, "lastseen" to u.lastseen,
        "age" to u.age, "fullName" to u.fullName, "extraInfo" to u.extraInfo, "address" to u.address,
        "childCount" to u.childCount, "childBoys" to u.childBoys, "bornDate" to u.bornDate,
        "answers" to u.answers, "correctly" to u.correctly, "exp" to u.exp, "question" to u.question,
        "blocked" to u.status, "reportsCount" to u.reporters.size, "reporterUsers" to u.reporters.toList(),
        "badge" to u.badge
    )

    /** The whole record (User), for admins. */
    fun userFull(u: UserRec) = mapOf(
        "id" to u.id, "uid" to u.uid, "email" to u.email, "role" to u.role, "nickName" to u.nickName,
        "week" to u.week, "status" to u.status, "online" to online(u), "deviceId" to u.deviceId,
        "deviceModel" to u.deviceModel, "region" to u.region, "language" to u.language,
        "avatar" to u.avatar, "lastseen" to u.lastseen, "age" to u.age, "emailName" to u.emailName,
        "phoneNumber" to u.phoneNumber, "fullName" to u.fullName, "extraInfo" to u.extraInfo,
        "address" to u.address, "childCount" to u.childCount, "childBoys" to u.childBoys,
        "bornDate" to u.bornDate, "answers" to u.answers, "correctly" to u.correctly, "exp" to u.exp,
        "question" to u.question
    )

    fun login(u: UserRec) = mapOf("user" to userInfo(u), "password" to u.password)

    fun questionMinimal(q: QuestionRec) = mapOf(
        "id" to q.id, "questionText" to q.text, "closed" to q.closed, "blocked" to q.blocked,
        "typeId" to q.typeId, "photoId" to q.photoId, "thumbnail" to null, "date" to q.date,
        "answer" to q.answer, "views" to q.views, "reportsCount" to q.reporters.size,
        "reporterUsers" to q.reporters.toList()
    )

    fun questionDto(q: QuestionRec) = mapOf(
        "question" to questionMinimal(q), "author" to users[q.authorId]?.let { userMinimal(it) },
        "newAnswerCount" to null
    )

    fun newEvents(user: UserRec, q: QuestionRec) = maxOf(0, q.answer - (seenAnswers["${user.id}/${q.id}"] ?: 0))

    fun myQuestionDto(me: UserRec, q: QuestionRec) =
        mapOf("question" to questionMinimal(q), "date" to q.lastEvent, "newEventCount" to newEvents(me, q))

    fun answerDto(a: AnswerRec, me: UserRec?) = mapOf(
        "answer" to mapOf(
            "id" to a.id, "bodyAnswer" to a.body, "stateTrustiness" to 0, "likes" to a.likers.size,
            "date" to a.date, "replyAnswerId" to a.replyAnswerId, "isDoctorConfirm" to false
        ),
        "author" to userMinimal(user(a.authorId)),
        "isLiked" to (me != null && me.id in a.likers),
        "replyAnswer" to null
    )

    fun articleMinimal(a: ArticleRec) = mapOf(
        "id" to a.id, "date" to a.date, "articleText" to a.text, "comments" to a.comments,
        "views" to a.views, "photoID" to a.photoID, "thumbnail" to null, "themeText" to a.themeText
    )

    fun articleDto(a: ArticleRec) = mapOf("article" to articleMinimal(a), "user" to users[a.authorId]?.let { userMinimal(it) })

    fun commentDto(c: CommentRec) = mapOf(
        "comment" to mapOf("id" to c.id, "bodyComment" to c.body, "likes" to c.likers.size, "date" to c.date),
        "user" to userMinimal(user(c.authorId))
    )

    fun chatDto(c: ChatRec) = mapOf(
        "userChat" to mapOf(
            "id" to c.id, "userId" to c.userId, "partnerId" to c.partnerId,
            "lastMessageText" to c.lastMessageText, "roomId" to c.roomId, "date" to c.date,
            "newMessagesCount" to c.newMessagesCount, "isInBlackList" to c.inBlackList
        ),
        "partner" to userMinimal(user(c.partnerId))
    )

    fun message(m: MessageRec) = mapOf(
        "id" to m.id, "roomId" to m.roomId, "date" to m.date, "message" to m.message,
        "writerId" to m.writerId, "toUserId" to m.toUserId, "thumbnail" to m.thumbnail, "photoID" to m.photoID
    )

    fun taskDto(t: TaskRec): Map<String, Any?> {
        val user = t.userId?.let { users[it] }
        return mapOf(
            "adminTask" to mapOf(
                "id" to t.id, "type" to t.type, "text" to t.text, "openedTime" to t.openedTime,
                "userId" to t.userId, "questionId" to t.questionId, "closed" to t.closed,
                "closedTime" to t.closedTime, "adminComment" to t.adminComment
            ),
            "reportedUser" to user?.let { userMinimal(it) },
            "reportedUsers" to t.reporters.mapNotNull { users[it] }.map { userMinimal(it) },
            "questionInfoDto" to t.questionId?.let { questions[it] }?.let { questionDto(it) },
            "userInfo" to user?.let { userInfo(it) }
        )
    }

    /** The open task of a type about a user or a question, made if there is none. */
    fun openTask(type: Int, userId: String?, questionId: String? = null): TaskRec =
        tasks.values.firstOrNull { !it.closed && it.type == type && it.userId == userId && it.questionId == questionId }
            ?: TaskRec(newId(), type, now()).also {
                it.userId = userId
                it.questionId = questionId
                tasks[it.id] = it
            }

    companion object {
        const val ADMIN = "Admin"
        const val HELPER = "Helper"
        const val ONLINE_MS = 5 * 60 * 1000L

        /** Admin task types, in the order the admin screen lists them. */
        const val TASK_QUESTION = 0
        const val TASK_USER = 1
        const val TASK_USER_BLOCKED = 2
        const val TASK_SUPPORT = 3

        /** What preference/limits gives: a day's photo questions and the reports that block. */
        const val DAILY_QUESTIONS = 10
        const val DAILY_PHOTO_QUESTIONS = 3
        const val CLEAN_ADS_PHOTO_QUESTIONS = 3
        const val USER_BLOCK_REPORTS = 3
        const val QUESTION_BLOCK_REPORTS = 3
        const val RATING_PAGE = 20

        /** Newest first, up to topDate when given, then one page (all when page or size is missing). */
        fun <T> page(items: Collection<T>, date: (T) -> Long, topDate: Long?, page: Int?, size: Int?): List<T> {
            val sorted = items.filter { topDate == null || date(it) <= topDate }.sortedByDescending(date)
            if (page == null || size == null || size <= 0) return sorted
            return sorted.drop(page.coerceAtLeast(0) * size).take(size)
        }
    }
}
