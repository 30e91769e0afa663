package uz.untec.homiladorlikdavri.account

import android.content.Context
import android.graphics.Bitmap
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.util.awsglide.AmazonS3ClientCustom
import uz.untec.stubserver.ChatRec
import uz.untec.stubserver.StubServer
import uz.untec.stubserver.UserRec

/** The account tests' world: the stand-in server with users and chats put straight into it. */
class AccountServer {
    val server = StubServer().start()
    val s get() = server.state

    init {
        System.setProperty("homila.server", server.url)
        FirebaseAuth.getInstance().signOut()
        Preferences.dataFilled = true
        Preferences.offlineDatasVersion = 68
        week(20)
    }

    /** Pregnant in [week], as the home page works it out from the last period's day. */
    fun week(week: Int) {
        Preferences.isPregnant = true
        Preferences.lastDayOfPeriod = System.currentTimeMillis() - (week * 7 + 3) * 86_400_000L
        Preferences.week = week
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

    /** [owner]'s chat with [partner] whose last message is [text]; returns its room id. */
    fun chat(owner: UserRec, partner: UserRec, text: String): String {
        val room = s.newId()
        s.rooms[room] = owner.id to partner.id
        s.chats["${owner.id}/${partner.id}"] = ChatRec(s.newId(), owner.id, partner.id, room).apply {
            lastMessageText = text
            date = s.now()
        }
        return room
    }

    /** The bytes kept in the photo bucket under [key], or null when there are none. */
    fun photo(key: String): ByteArray? =
        (URL(server.url + AmazonS3ClientCustom.BUCKET + "/" + key).openConnection() as HttpURLConnection)
            .run { if (responseCode == 200) inputStream.readBytes() else null }

    companion object {
        /** Runs the main looper (and its clock) until the condition holds; the app's work runs on IO threads. */
        fun waitFor(what: String, condition: () -> Boolean) {
            repeat(600) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
                if (condition()) return
                Thread.sleep(25)
            }
            throw AssertionError("timed out: $what")
        }

        fun idle() = ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)

        /** The uid the sign-in stand-in gives the Google account [email]. */
        fun googleUid(email: String): String {
            val auth = FirebaseAuth.getInstance()
            auth.signInWithCredential(GoogleAuthProvider.getCredential(email, null))
            return auth.currentUser!!.uid.also { auth.signOut() }
        }

        /** A photo where the camera app writes it, the file the screens read back for request 434. */
        fun cameraPhoto(context: Context): File =
            File(context.getExternalFilesDir(null)!!.absolutePath + "/camera.jpg").apply {
                outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
    }
}
