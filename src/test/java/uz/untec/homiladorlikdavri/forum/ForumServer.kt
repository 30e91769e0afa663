package uz.untec.homiladorlikdavri.forum

import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.stubserver.AnswerRec
import uz.untec.stubserver.QuestionRec
import uz.untec.stubserver.StubServer
import uz.untec.stubserver.UserRec

/** The tests' world: the stand-in server with users and questions put straight into it. */
open class ForumServer {
    val server = StubServer().start()
    val s get() = server.state

    init {
        System.setProperty("homila.server", server.url)
        LocalDatabase.instanceDatabase.clearAllTables()
    }

    fun stop() {
        server.stop()
        System.clearProperty("homila.server")
    }

    fun user(nick: String, uid: String = "uid-$nick", week: Int = 20): UserRec =
        UserRec(s.newId(), uid, "$nick@example.org", "pw-$nick").also {
            it.nickName = nick
            it.week = week
            s.users[it.id] = it
        }

    fun signIn(u: UserRec) {
        Preferences.myUserId = u.id
        Preferences.password = u.password
        Preferences.myUserLocalDetials = UserInfoDto(id = u.id, nickName = u.nickName, week = u.week, fullName = u.fullName)
    }

    fun question(author: UserRec, text: String, photoId: String? = null): QuestionRec =
        QuestionRec(s.newId(), author.id, text, "uz", "all", photoId, s.now()).also { s.questions[it.id] = it }

    fun answer(q: QuestionRec, author: UserRec, body: String, replyTo: AnswerRec? = null): AnswerRec =
        AnswerRec(s.newId(), q.id, author.id, body, replyTo?.id, s.now()).also {
            s.answers[it.id] = it
            q.answer++
        }

    fun minimal(u: UserRec) = UserMinimalDto(id = u.id, nickName = u.nickName, week = u.week)
}
