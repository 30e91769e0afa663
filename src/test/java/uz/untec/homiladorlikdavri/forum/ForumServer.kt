/*
 * Sets up each test's server world: constructing it starts a StubServer, points the
 * "homila.server" system property at its URL and empties every local database table, and stop()
 * shuts the server and clears the property again. Tests seed records straight into the server's
 * shared state through user, question and answer, and sign a user in by writing Preferences, all
 * before opening the screens that read them.
 */
package uz.untec.homiladorlikdavri.forum

import android.graphics.Bitmap
import java.net.HttpURLConnection
import java.net.URL
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.util.awsglide.AmazonS3ClientCustom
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

    /**
     * Ids come from the state's counter, so two calls with one nick still make two users; uid,
     * e-mail and password derive from the nick, e.g. "onajon" gets password "pw-onajon".
     */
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

    /** Gives [u] an avatar photo, stored where the app loads it from. */
    fun avatar(u: UserRec) {
        u.avatar = "yuz.jpg"
        (URL(AmazonS3ClientCustom.objectUrl("users/${u.id}/yuz.jpg")).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            outputStream.use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            check(responseCode == 200)
        }
    }

    fun question(author: UserRec, text: String, photoId: String? = null): QuestionRec =
        QuestionRec(s.newId(), author.id, text, "uz", "all", photoId, s.now()).also { s.questions[it.id] = it }

    fun answer(q: QuestionRec, author: UserRec, body: String, replyTo: AnswerRec? = null): AnswerRec =
        AnswerRec(s.newId(), q.id, author.id, body, replyTo?.id, s.now()).also {
            s.answers[it.id] = it
            // Keeps the question's answer counter in step with its stored answers, which
            // QuestionDetailTest.open uses to size what it waits for.
            q.answer++
        }

    fun minimal(u: UserRec) = UserMinimalDto(id = u.id, nickName = u.nickName, week = u.week)
}
