// Stand-in for the app's REST server (see StubServer): every endpoint of the app's Retrofit
// services (data/remote/service/*.kt), doing the work on StubState's records.
package uz.untec.stubserver

import uz.untec.stubserver.StubState.Companion.ADMIN
import uz.untec.stubserver.StubState.Companion.page

class StubRoutes(private val s: StubState) {
    val all = ArrayList<Route>()

    private fun get(pattern: String, access: Access, handler: Call.() -> Any?) {
        all += Route("GET", pattern, access, handler)
    }

    private fun post(pattern: String, access: Access, handler: Call.() -> Any?) {
        all += Route("POST", pattern, access, handler)
    }

    init {
        users()
        questions()
        answers()
        articles()
        chats()
        preferences()
        admin()
    }

    // ---- UserServices ----
    private fun users() {
        post("user/registration", Access.OPEN) {
            val uid = str("uid").orEmpty()
            val nickName = str("nickName").orEmpty().trim()
            if (uid.isEmpty() || nickName.isEmpty()) throw HttpError(400, "uid and nickName are needed")
            str("deviceId")?.let { if (it in s.blacklistedDevices) throw HttpError(404, "device is blocked") }
            if (s.users.values.any { it.uid == uid }) throw HttpError(409, "account exists")
            if (s.userByNick(nickName) != null) throw HttpError(409, "nickname taken")
            val user = UserRec(s.newId(), uid, str("email").orEmpty(), s.newId().replace("-", ""))
            user.nickName = nickName
            user.fullName = str("fullName").orEmpty()
            user.language = str("language")?.ifEmpty { null } ?: "uz"
            user.week = int("week") ?: 0
            user.deviceId = str("deviceId")
            user.deviceModel = str("deviceModel")
            user.region = str("region") ?: ""
            user.avatar = str("avatar")
            user.age = int("age") ?: 0
            user.emailName = str("emailName") ?: ""
            user.lastseen = s.now()
            s.users[user.id] = user
            s.login(user)
        }
        post("user/login", Access.OPEN) {
            val uid = str("uid").orEmpty()
            val user = s.users.values.firstOrNull { it.uid == uid && uid.isNotEmpty() }
                ?: throw HttpError(400, "no account")
            val deviceId = str("deviceId")
            if (user.status == UserRec.HARD_BLOCKED || (deviceId != null && deviceId in s.blacklistedDevices))
                throw HttpError(404, "device is blocked")
            user.deviceId = deviceId ?: user.deviceId
            user.deviceModel = str("deviceModel") ?: user.deviceModel
            user.lastseen = s.now()
            s.login(user)
        }
        post("devices/check/get", Access.OPEN) {
            mapOf("status" to if (str("deviceId") in s.blacklistedDevices) UserRec.HARD_BLOCKED else UserRec.NOT_BLOCKED)
        }
        post("user/find", Access.OPEN) {
            s.userMinimal(s.userByNick(str("userNickName").orEmpty()) ?: throw HttpError(404, "no such user"))
        }
        post("user/find/info", Access.USER) {
            s.userInfo(s.userByNick(str("userNickName").orEmpty()) ?: throw HttpError(404, "no such user"))
        }
        // A complaint about a user: reports from enough different users block them.
        post("user/check", Access.ACTIVE) {
            val target = s.user(str("checkUserId").orEmpty())
            if (target.id == me.id) throw HttpError(400, "can't report oneself")
            val task = s.openTask(StubState.TASK_USER, target.id)
            task.text = listOf(task.text, str("text").orEmpty()).filter { it.isNotBlank() }.joinToString("\n")
            task.reporters += me.id
            target.reporters += me.id
            if (target.reporters.size >= StubState.USER_BLOCK_REPORTS && target.status == UserRec.NOT_BLOCKED) {
                target.status = UserRec.BLOCKED
                s.openTask(StubState.TASK_USER_BLOCKED, target.id).also {
                    it.text = task.text
                    it.reporters += target.reporters
                }
            }
        }
        get("user/check/{userId}", Access.OPEN) { mapOf("status" to s.user(param("userId")).status) }
        get("user/check", Access.USER) { mapOf("status" to me.status) }
        get("user/iam", Access.USER) { s.userMinimal(me) }
        get("user/info/{userId}", Access.USER) { s.userInfo(s.user(param("userId"))) }
        post("user/info", Access.USER) {
            str("nickName")?.trim()?.let { nick ->
                if (nick.isEmpty() || s.userByNick(nick)?.takeIf { it !== me } != null) throw HttpError(409, "nickname taken")
                me.nickName = nick
            }
            int("week")?.let { me.week = it }
            str("region")?.let { me.region = it }
            str("avatar")?.let { me.avatar = it }
            int("age")?.let { me.age = it }
            str("fullName")?.let { me.fullName = it }
            str("extraInfo")?.let { me.extraInfo = it }
            str("address")?.let { me.address = it }
            int("childCount")?.let { me.childCount = it }
            int("childBoys")?.let { me.childBoys = it }
            long("bornDate")?.let { me.bornDate = it }
            str("deviceId")?.let { me.deviceId = it }
            str("deviceModel")?.let { me.deviceModel = it }
            s.userInfo(me)
        }
        get("user/rating/{page}", Access.USER) { rating(param("page").toInt()) { it.exp } }
        get("user/monthrating/{page}", Access.USER) {
            val month = java.time.YearMonth.now(java.time.ZoneOffset.UTC).toString()
            rating(param("page").toInt()) { if (it.month == month) it.monthExp else 0 }
        }
        post("admintask/support", Access.USER) { support(me) }
        post("admintask/support/anonim", Access.OPEN) { support(null) }
        post("user/fcm", Access.USER) { me.apply { fcmToken = str("fcmToken") } }
    }

    private fun rating(page: Int, exp: (UserRec) -> Long) = s.users.values
        .filter { it.status != UserRec.HARD_BLOCKED }
        .sortedWith(compareByDescending<UserRec> { exp(it) }.thenBy { it.nickName })
        .drop(page.coerceAtLeast(0) * StubState.RATING_PAGE).take(StubState.RATING_PAGE)
        .map { s.userMinimal(it, exp(it)) }

    private fun Call.support(from: UserRec?) {
        val text = str("text").orEmpty()
        if (text.isBlank()) throw HttpError(400, "empty text")
        val task = TaskRec(s.newId(), StubState.TASK_SUPPORT, s.now())
        task.text = text
        task.userId = from?.id
        s.tasks[task.id] = task
    }

    // ---- QuestionsServices: questions and limits ----
    private fun question(id: String) = s.questions[id] ?: throw HttpError(404, "no such question")

    private fun Call.questionPage(items: Collection<QuestionRec>, date: (QuestionRec) -> Long = { it.date }) =
        page(items, date, long("topQuestionDate"), int("page") ?: 0, int("pageSize") ?: 20)

    private fun ofType(q: QuestionRec, typeId: String?) = typeId.isNullOrEmpty() || typeId == "all" || q.typeId == typeId

    private fun limits(me: UserRec): Map<String, Any?> {
        val day = "${me.id}/${s.today()}"
        val untilTomorrow = java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(1)
            .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli() - System.currentTimeMillis()
        return mapOf(
            "possiblyQuestionsCount" to maxOf(0, StubState.DAILY_QUESTIONS - (s.askedToday[day] ?: 0)),
            "possiblyPhotoQuestionCount" to maxOf(0, StubState.DAILY_PHOTO_QUESTIONS - (s.askedWithPhotoToday[day] ?: 0)),
            "intervalQuestions" to untilTomorrow
        )
    }

    private fun questions() {
        post("question", Access.ACTIVE) {
            val text = str("questionText").orEmpty()
            if (text.isBlank()) throw HttpError(400, "empty question")
            val photoId = str("photoId")?.ifEmpty { null }
            val limits = limits(me)
            if (limits["possiblyQuestionsCount"] == 0 || (photoId != null && limits["possiblyPhotoQuestionCount"] == 0))
                throw HttpError(429, "daily limit reached")
            val day = "${me.id}/${s.today()}"
            s.askedToday[day] = (s.askedToday[day] ?: 0) + 1
            if (photoId != null) s.askedWithPhotoToday[day] = (s.askedWithPhotoToday[day] ?: 0) + 1
            val q = QuestionRec(s.newId(), me.id, text, str("lang") ?: "uz", str("typeId").orEmpty(), photoId, s.now())
            s.questions[q.id] = q
            me.question++
        }
        post("question/get", Access.USER) {
            val typeId = str("typeId")
            questionPage(s.questions.values.filter { !it.blocked && ofType(it, typeId) }).map { s.questionDto(it) }
        }
        post("question/my/get", Access.USER) {
            questionPage(s.questions.values.filter { it.authorId == me.id }) { it.lastEvent }.map { s.myQuestionDto(me, it) }
        }
        post("question/favorite/get", Access.USER) {
            questionPage(s.questions.values.filter { me.id in it.favoriteOf && !it.blocked }).map { s.questionDto(it) }
        }
        post("question/subscribed/get", Access.USER) {
            val answered = s.answers.values.filter { it.authorId == me.id }.map { it.questionId }.toSet()
            questionPage(s.questions.values.filter { it.id in answered && it.authorId != me.id && !it.blocked }) { it.lastEvent }
                .map {
                    mapOf(
                        "question" to s.questionMinimal(it), "user" to s.userMinimal(s.user(it.authorId)),
                        "date" to it.lastEvent, "newEventCount" to s.newEvents(me, it)
                    )
                }
        }
        post("question/{userId}/get", Access.USER) {
            val userId = param("userId")
            questionPage(s.questions.values.filter { it.authorId == userId && !it.blocked }).map { s.questionMinimal(it) }
        }
        post("question/my/get/{questionId}", Access.USER) {
            val q = question(param("questionId"))
            if (q.authorId != me.id) throw HttpError(404, "not your question")
            s.myQuestionDto(me, q)
        }
        post("question/{questionId}/favorite", Access.USER) { question(param("questionId")).favoriteOf.add(me.id) }
        post("question/{questionId}/unfavorite", Access.USER) { question(param("questionId")).favoriteOf.remove(me.id) }
        // Reports from enough different users block the question; each report goes to the admins.
        get("question/reportspam/{questionId}", Access.ACTIVE) {
            val q = question(param("questionId"))
            if (q.authorId != me.id) {
                q.reporters += me.id
                s.openTask(StubState.TASK_QUESTION, q.authorId, q.id).also {
                    it.text = q.text
                    it.reporters += me.id
                }
                if (q.reporters.size >= StubState.QUESTION_BLOCK_REPORTS) q.blocked = true
            }
            s.questionMinimal(q)
        }
        post("question/{questionId}/remove", Access.USER) {
            val q = question(param("questionId"))
            if (q.authorId != me.id && me.role != ADMIN) throw HttpError(403, "not your question")
            s.questions.remove(q.id)
            s.answers.values.removeAll { it.questionId == q.id }
        }
        get("question/limits", Access.USER) { limits(me) }
        get("preference/limits", Access.OPEN) {
            mapOf(
                "dailyPhotoQuestionLimit" to StubState.DAILY_PHOTO_QUESTIONS,
                "cleanAdsPhotoQuestionLimit" to StubState.CLEAN_ADS_PHOTO_QUESTIONS,
                "userBlockImmediatlyLimit" to StubState.USER_BLOCK_REPORTS,
                "questionBlockImmediatlyLimit" to StubState.QUESTION_BLOCK_REPORTS
            )
        }
        get("preference/timemilis", Access.OPEN) { mapOf("timeInMilliseconds" to System.currentTimeMillis()) }
    }

    // ---- QuestionsServices: answers ----
    private fun answer(id: String) = s.answers[id] ?: throw HttpError(404, "no such answer")

    private fun answers() {
        post("answer", Access.ACTIVE) {
            val q = question(str("questionId").orEmpty())
            if (q.blocked || q.closed) throw HttpError(403, "question is closed")
            val body = str("bodyAnswer").orEmpty()
            if (body.isBlank()) throw HttpError(400, "empty answer")
            val reply = str("replyAnswerId")?.ifEmpty { null }?.also { answer(it) }
            val a = AnswerRec(s.newId(), q.id, me.id, body, reply, s.now())
            s.answers[a.id] = a
            q.answer++
            q.lastEvent = a.date
            me.answers++
            if (q.authorId != me.id) s.addExp(me, 1)
            s.answerDto(a, me)
        }
        // Reading a question's first page counts a view and marks its answers seen.
        post("answer/get", Access.USER) {
            val q = question(str("questionId").orEmpty())
            if ((int("page") ?: 0) == 0) q.views++
            s.seenAnswers["${me.id}/${q.id}"] = q.answer
            page(s.answers.values.filter { it.questionId == q.id }, { it.date }, long("topAnswerDate"), int("page"), int("pageSize"))
                .map { s.answerDto(it, me) }
        }
        get("answer/{answerId}", Access.USER) { s.answerDto(answer(param("answerId")), me) }
        post("answer/{answerId}/like", Access.ACTIVE) {
            val a = answer(param("answerId"))
            if (a.authorId == me.id) throw HttpError(400, "can't like one's own answer")
            if (a.likers.add(me.id)) s.addExp(s.user(a.authorId), 1)
        }
        post("answer/{answerId}/unlike", Access.ACTIVE) {
            val a = answer(param("answerId"))
            if (a.likers.remove(me.id)) s.addExp(s.user(a.authorId), -1)
        }
        post("answer/{answerId}/remove", Access.USER) {
            val a = answer(param("answerId"))
            if (a.authorId != me.id && me.role != ADMIN) throw HttpError(403, "not your answer")
            s.answers.remove(a.id)
            s.questions[a.questionId]?.let { it.answer-- }
            s.user(a.authorId).answers--
        }
    }

    // ---- ArticleServices ----
    private fun article(id: String) = s.articles[id] ?: throw HttpError(404, "no such article")

    private fun comment(id: String) = s.comments[id] ?: throw HttpError(404, "no such comment")

    private fun articles() {
        post("daily/article/get", Access.OPEN) {
            val lang = str("lang") ?: "uz"
            val typeId = str("typeId")
            page(
                s.articles.values.filter { it.language == lang && (typeId.isNullOrEmpty() || typeId == "all" || it.typeId == typeId) },
                { it.date }, long("topArticleDate"), int("page") ?: 0, int("pageSize") ?: 20
            ).map { s.articleDto(it) }
        }
        get("daily/lastdate/{lang}", Access.OPEN) {
            val lang = param("lang")
            s.articleMinimal(s.articles.values.filter { it.language == lang }.maxByOrNull { it.date }
                ?: throw HttpError(404, "no articles"))
        }
        post("daily/article", Access.ADMIN) {
            val text = str("articleText").orEmpty()
            val language = str("language").orEmpty()
            if (text.isBlank() || language.isEmpty()) throw HttpError(400, "text and language are needed")
            val a = ArticleRec(
                s.newId(), me.id, s.now(), text, str("country") ?: "uz", language,
                str("photoID")?.ifEmpty { null }, str("typeId"), str("themeText")
            )
            s.articles.put(a.id, a)
        }
        post("daily/article/{articleId}/remove", Access.ADMIN) {
            val a = article(param("articleId"))
            s.articles.remove(a.id)
            s.comments.values.removeAll { it.articleId == a.id }
        }
        // Reading an article's first page of comments counts a view.
        post("daily/comment/get", Access.USER) {
            val a = article(str("articleId").orEmpty())
            if ((int("page") ?: 0) == 0) a.views++
            page(s.comments.values.filter { it.articleId == a.id }, { it.date }, long("topCommentDate"), int("page"), int("pageSize"))
                .map { s.commentDto(it) }
        }
        post("daily/comment", Access.ACTIVE) {
            val a = article(str("articleId").orEmpty())
            val body = str("bodyComment").orEmpty()
            if (body.isBlank()) throw HttpError(400, "empty comment")
            val c = CommentRec(s.newId(), a.id, me.id, body, s.now())
            s.comments[c.id] = c
            a.comments++
            s.commentDto(c)
        }
        post("daily/comment/{commentId}/remove", Access.USER) {
            val c = comment(param("commentId"))
            if (c.authorId != me.id && me.role != ADMIN) throw HttpError(403, "not your comment")
            s.comments.remove(c.id)
            s.articles[c.articleId]?.let { it.comments-- }
        }
        post("daily/comment/{commentId}/like", Access.ACTIVE) { comment(param("commentId")).likers.add(me.id) }
        post("daily/comment/{commentId}/unlike", Access.ACTIVE) { comment(param("commentId")).likers.remove(me.id) }
    }

    // ---- ChatServices ----
    private fun roomOf(a: String, b: String): String {
        s.rooms.entries.firstOrNull { (_, pair) -> pair == a to b || pair == b to a }?.let { return it.key }
        return s.newId().also { s.rooms[it] = a to b }
    }

    private fun chatOf(owner: String, partner: String): ChatRec {
        if (s.user(partner).id == owner) throw HttpError(400, "no chat with oneself")
        return s.chats["$owner/$partner"] ?: ChatRec(s.newId(), owner, partner, roomOf(owner, partner)).also {
            s.chats["$owner/$partner"] = it
        }
    }

    private fun Call.myRoom(roomId: String): Pair<String, String> {
        val room = s.rooms[roomId] ?: throw HttpError(404, "no such room")
        if (me.id != room.first && me.id != room.second) throw HttpError(403, "not your room")
        return room
    }

    private fun chats() {
        get("user/chat", Access.USER) {
            s.chats.values.filter { it.userId == me.id && !it.hidden }.sortedByDescending { it.date }.map { s.chatDto(it) }
        }
        get("user/chat/{partnerId}", Access.USER) { s.chatDto(chatOf(me.id, param("partnerId"))) }
        get("user/chat/room/{roomId}", Access.USER) {
            val room = myRoom(param("roomId"))
            s.chatDto(chatOf(me.id, if (room.first == me.id) room.second else room.first))
        }
        get("user/chat/{partnerId}/remove", Access.USER) {
            chatOf(me.id, param("partnerId")).apply {
                hidden = true
                newMessagesCount = 0
            }
        }
        get("user/chat/{partnerId}/blacklist", Access.USER) { chatOf(me.id, param("partnerId")).apply { inBlackList = true } }
        get("user/chat/{partnerId}/blacklist/remove", Access.USER) { chatOf(me.id, param("partnerId")).apply { inBlackList = false } }
        // Reading a room's first page marks its messages read.
        post("messages/get", Access.USER) {
            val roomId = str("roomId").orEmpty()
            val room = myRoom(roomId)
            if ((int("page") ?: 0) == 0) chatOf(me.id, if (room.first == me.id) room.second else room.first).newMessagesCount = 0
            page(s.messages.values.filter { it.roomId == roomId }, { it.date }, long("topMessageDate"), int("page"), int("pageSize"))
                .map { s.message(it) }
        }
        post("messages", Access.ACTIVE) {
            val partner = s.user(str("toUserId").orEmpty())
            val theirs = chatOf(partner.id, me.id)
            if (theirs.inBlackList) throw HttpError(403, "you are in the blacklist")
            val mine = chatOf(me.id, partner.id)
            val m = MessageRec(
                s.newId(), mine.roomId, s.now(), str("message").orEmpty(), me.id, partner.id,
                str("thumbnail"), str("photoID")?.ifEmpty { null }
            )
            s.messages[m.id] = m
            for (chat in listOf(mine, theirs)) {
                chat.lastMessageText = m.message
                chat.date = m.date
                chat.hidden = false
            }
            theirs.newMessagesCount++
        }
        get("messages/{messageId}", Access.USER) {
            val m = s.messages[param("messageId")] ?: throw HttpError(404, "no such message")
            myRoom(m.roomId)
            s.message(m)
        }
        get("messages/{messageId}/remove", Access.USER) {
            val m = s.messages[param("messageId")] ?: throw HttpError(404, "no such message")
            if (m.writerId != me.id) throw HttpError(403, "not your message")
            s.messages.remove(m.id)
        }
        get("messages/all/{roomId}/remove", Access.USER) {
            val roomId = param("roomId")
            myRoom(roomId)
            s.messages.values.removeAll { it.roomId == roomId }
            s.chats.values.filter { it.roomId == roomId }.forEach {
                it.lastMessageText = ""
                it.newMessagesCount = 0
            }
        }
    }

    // ---- PreferencesService, HotlinesService, HospitalLocationsService ----
    private fun preferences() {
        get("preference/gender", Access.OPEN) { mapOf("genderYes" to s.genderYes, "genderNo" to s.genderNo) }
        get("preference/gender/vote/{value}", Access.OPEN) {
            when (param("value")) {
                "1" -> s.genderYes++
                "0" -> s.genderNo++
                else -> throw HttpError(400, "vote 1 (yes) or 0 (no)")
            }
            Unit
        }
        post("hotlines/list/{lang}", Access.OPEN) { s.hotlines.filter { it["language"] == param("lang") } }
        post("roddomlar/list/{language}", Access.OPEN) { s.hospitals.filter { it["language"] == param("language") } }
    }

    // ---- AdminService ----
    private fun admin() {
        post("user/admin/login/get", Access.ADMIN) {
            val user = s.userByNick(str("nickName").orEmpty()) ?: throw HttpError(404, "no such user")
            mapOf("id" to user.id, "password" to user.password)
        }
        get("admintask/{typeId}", Access.ADMIN) {
            val type = param("typeId").toInt()
            s.tasks.values.filter { it.type == type && !it.closed }.sortedByDescending { it.openedTime }.map { s.taskDto(it) }
        }
        post("admintask/closetask", Access.ADMIN) {
            val task = s.tasks[str("taskId").orEmpty()] ?: throw HttpError(404, "no such task")
            task.closed = true
            task.closedTime = s.now()
            task.apply { adminComment = str("adminComment") }
        }
        get("user/admin/{userId}/full", Access.ADMIN) { s.userFull(s.user(param("userId"))) }
        post("user/block/{userId}", Access.ADMIN) { s.user(param("userId")).apply { status = UserRec.BLOCKED } }
        post("user/unblock/{userId}", Access.ADMIN) {
            val user = s.user(param("userId"))
            user.status = UserRec.NOT_BLOCKED
            user.reporters.clear()
            user.deviceId?.let { s.blacklistedDevices -= it }
        }
        // A hard block also shuts the user's device out of login and registration.
        post("user/hardblock/{userId}", Access.ADMIN) {
            val user = s.user(param("userId"))
            user.status = UserRec.HARD_BLOCKED
            user.deviceId?.let { s.blacklistedDevices += it }
        }
        post("admin/user/nickname", Access.ADMIN) {
            val user = s.user(str("userId").orEmpty())
            val nick = str("nickname").orEmpty().trim()
            val free = nick.isNotEmpty() && s.userByNick(nick)?.takeIf { it !== user } == null
            if (free) user.nickName = nick
            mapOf("changed" to free)
        }
        post("user/admin/{userId}/helper", Access.ADMIN) { s.user(param("userId")).apply { role = StubState.HELPER } }
    }
}
