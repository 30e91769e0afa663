/*
 * Drives MessageReciverFirebase through Robolectric the way FCM delivers a push, and checks where
 * each push ends up. An observer on HomiladorlikDavriApplication.eventMessages is registered
 * before each test and removed after, and it collects every event into a list that the assertions
 * read. push builds the messaging intent, confirms that the manifest routes it to
 * MessageReciverFirebase, starts the service and drains the main looper so that posted events and
 * notifications exist before any assert. In the foreground the pushes must become events and no
 * notifications. In the background, with the process marked cached, they must become notifications
 * whose taps open MainActivity.
 */
package uz.untec.homiladorlikdavri.background

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.core.fcm.MessageReciverFirebase
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.AnsweredMyQuestion
import uz.untec.homiladorlikdavri.presentation.BlockedQuestion
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.IamBlocked
import uz.untec.homiladorlikdavri.presentation.NewAnswer
import uz.untec.homiladorlikdavri.presentation.NewArticle
import uz.untec.homiladorlikdavri.presentation.NewMessage
import uz.untec.homiladorlikdavri.presentation.NewQuestion
import uz.untec.homiladorlikdavri.presentation.RefreshMainQuestions
import uz.untec.homiladorlikdavri.presentation.main.MainActivity

/** Pushes as FCM delivers them: to the app's events while it is in front, as notifications otherwise. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Collects the observed events in arrival order for the assertions.
     */
    private val events = mutableListOf<Any?>()
    private val observer = Observer<Any> { events += it }

    /**
     * eventMessages is shared static state, so the observer is added before each test and removed
     * in stop; otherwise events from one test would land in the list of another.
     */
    @Before
    fun observe() = HomiladorlikDavriApplication.eventMessages.observeForever(observer)

    @After
    fun stop() = HomiladorlikDavriApplication.eventMessages.removeObserver(observer)

    private fun push(vararg entries: Pair<String, String>) {
        // Each pair becomes a string extra, the form in which FCM keys arrive in the intent.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtras(Bundle().apply { entries.forEach { putString(it.first, it.second) } })
        // single() fails unless exactly one service in this package handles the messaging action,
        // and the next line requires that service to be MessageReciverFirebase.
        val service = app.packageManager.queryIntentServices(intent.setPackage(app.packageName), 0).single()
        assertEquals(MessageReciverFirebase::class.java.name, service.serviceInfo.name)
        // startCommand with flags 0 and start id 1 hands the intent over as on a first start.
        Robolectric.buildService(MessageReciverFirebase::class.java, intent).create().startCommand(0, 1)
        // Events and notifications can be posted to the main looper, so it is drained before push
        // returns.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Prefixes the two gcm.n entries that every notification-style push here carries, with
     * gcm.n.tag holding the kind, then appends any further pairs.
     */
    private fun note(tag: String, vararg more: Pair<String, String>) = arrayOf("gcm.n.e" to "1", "gcm.n.tag" to tag, *more)

    @Test
    fun inTheForegroundEachKindOfPushPostsItsEvent() {
        push(*note("newMessage", "gcm.n.body_loc_key" to "m1", "gcm.n.title_loc_key" to "room1"))
        push(*note("ques"))
        push(*note("newAnswer", "gcm.n.body_loc_key" to "q1"))
        push(*note("block"))
        push(*note("article"))
        push("tag" to "answer", "priority" to "5", "key" to "a1", "question" to "q1")
        push("tag" to "QUESTION_BLOCK", "question" to "q2")
        push("tag" to "QUESTION_BLOCK") // names no question: nothing
        // Both the notification and the data push tagged arz must produce no event, so the
        // expected list ends at BlockedQuestion("q2").
        push(*note("arz"))
        push("tag" to "arz")
        // NewQuestion, IamBlocked and NewArticle are compared by simple class name; every other
        // event is compared by value, so the order and the fields of each one are checked.
        assertEquals(
            listOf(NewMessage("m1", "room1"), "NewQuestion", AnsweredMyQuestion("q1"), "IamBlocked", "NewArticle",
                NewAnswer(5, "a1", "q1"), BlockedQuestion("q2")),
            events.map { if (it is NewQuestion || it is IamBlocked || it is NewArticle) it.javaClass.simpleName else it })
        // In the foreground a push must not also raise a notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun inTheBackgroundAPushIsANotificationWhoseTapOpensMainActivityWithItsAction() {
        // Reporting this process at IMPORTANCE_CACHED makes the app look backgrounded to any code
        // that reads the running processes.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(RunningAppProcessInfo().apply {
            pid = Process.myPid(); processName = app.packageName; importance = RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        // Each tag is paired with the click action its notification should open; null means the
        // push sends no gcm.n.click_action.
        val kinds = listOf("ques" to "com.isoma.homiladavridoctor.QUESTION", "newAnswer" to "com.isoma.homiladavridoctor.TO_MY_QUESTION",
            "newMessage" to "com.isoma.homiladavridoctor.TO_CHAT", "block" to null, "article" to null)
        // listOfNotNull drops the click_action pair for the tags whose action is null.
        for ((tag, action) in kinds) push(*note(tag, "gcm.n.title" to "title $tag", *listOfNotNull(action?.let { "gcm.n.click_action" to it }).toTypedArray()))
        // No event may reach observers while the app is in the background.
        assertEquals(emptyList<Any>(), events)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        for ((tag, action) in kinds) {
            // Notifications are looked up by the push's tag with id 0.
            val notification = notifications.getNotification(tag, 0)
            assertEquals("title $tag", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            val tap = shadowOf(notification.contentIntent).savedIntent
            // Without a click action, the tap intent falls back to ACTION_MAIN.
            assertEquals(action ?: Intent.ACTION_MAIN, tap.action)
            // Whatever the action, the intent must resolve through the manifest to MainActivity.
            assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name)
        }

        // The database is reset and initialised again, and the preferences are filled, so that
        // MainActivity starts as it would for a set-up, pregnant user whose last period began 70
        // days (70 × 86,400,000 ms) ago.
        LocalDatabase.database = null
        LocalDatabase.init(app)
        Preferences.dataFilled = true
        Preferences.offlineDatasVersion = 68
        Preferences.isPregnant = true
        Preferences.lastDayOfPeriod = System.currentTimeMillis() - 70 * 86_400_000L
        // Launches MainActivity from the intent saved in the ques notification, as a tap on it
        // would.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notifications.getNotification("ques", 0).contentIntent).savedIntent).setup().get()
        ShadowLooper.idleMainLooper()
        // Opening from a question notification posts exactly one event, RefreshMainQuestions, and
        // selects the question tab.
        assertTrue(events.single() is RefreshMainQuestions)
        assertEquals(R.id.navigation_question, main.findViewById<BottomNavigationView>(R.id.llBottomNavigation).selectedItemId)
    }
}
