package uz.untec.homiladorlikdavri.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Robolectric
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.forum.ForumServer
import uz.untec.homiladorlikdavri.util.awsglide.AmazonS3ClientCustom
import uz.untec.stubserver.ChatRec
import uz.untec.stubserver.UserRec

/** The account tests' world: the forum tests' one, pregnant in week 20, with chats put straight into it. */
class AccountServer : ForumServer() {
    init {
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
        /** [waitFor] with room for the photo work of the account screens. */
        fun waitFor(what: String, condition: () -> Boolean) = uz.untec.homiladorlikdavri.waitFor(what, 600, condition)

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

        /** Answers the account picker that [started] opens: types [email] and goes on, or (null) goes Back. */
        fun pickAccount(started: Intent, email: String?): Activity {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(started.component!!.className) as Class<Activity>
            val picker = Robolectric.buildActivity(cls, started).setup().get()
            if (email == null) {
                picker.onBackPressed()
            } else {
                picker.requireViewById<EditText>(R.id.etStandinAccountEmail).setText(email)
                picker.requireViewById<View>(R.id.btnStandinAccountNext).performClick()
            }
            return picker
        }
    }
}
