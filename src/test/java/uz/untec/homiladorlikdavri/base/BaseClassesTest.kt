/*
 * Exercises the shared base classes under Robolectric: Preferences storage and clearing, LiveEvent
 * delivery, PregnancyConvertUtil's week mapping, the connectivity receiver, retryIO,
 * BaseActivity's language and new-question banner, and the custom date picker. Preferences and
 * HomiladorlikDavriApplication's LiveData are shared state, so each test sets the values it reads,
 * and some reset them with Preferences.clearAll. ProbeActivity gives BaseActivity only a layout
 * and an empty init, so what the tests see comes from the base class. Asynchronous work is made
 * visible by draining the main looper before asserting.
 */
package uz.untec.homiladorlikdavri.base

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewQuestion
import uz.untec.homiladorlikdavri.presentation.settings.dialog.GirlMode
import uz.untec.homiladorlikdavri.util.PregnancyConvertUtil
import uz.untec.homiladorlikdavri.util.dialogs.datepicker.CustomDatePickerDialogFragment
import uz.untec.homiladorlikdavri.util.retryIO
import uz.untec.toolkit.utils.LiveEvent

/** The shared base classes: stored settings, events, pregnancy arithmetic, network state. */
@RunWith(RobolectricTestRunner::class)
class BaseClassesTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Supplies the layout and init that BaseActivity requires and adds no behaviour of its own.
     */
    class ProbeActivity : BaseActivity() {
        override fun getLayout() = R.layout.item_new_question
        override fun init(savedInstanceState: Bundle?) {}
    }

    @Test
    fun preferencesKeepTheUserAndLogoutClearsAll() {
        Preferences.init(app)
        // From a cleared store, language reads as "uz".
        Preferences.clearAll()
        assertEquals("uz", Preferences.language)
        val user = UserInfoDto(id = "u1", nickName = "ona", week = 12, reporterUsers = listOf("u7"))
        Preferences.myUserLocalDetials = user
        Preferences.myUserId = "u1"
        Preferences.ControlWeightTest.oldWeightTest = 61.5f
        assertEquals(user, Preferences.myUserLocalDetials)
        assertEquals(61.5f, Preferences.ControlWeightTest.oldWeightTest)

        val birthday = Calendar.getInstance().apply { add(Calendar.YEAR, -20); add(Calendar.DAY_OF_YEAR, 1) }
        Preferences.birthDay = birthday.timeInMillis
        assertEquals(19, Preferences.age) // the 20th birthday is tomorrow

        // clearAll empties the user, the id and the weight test but leaves language at "uz".
        Preferences.clearAll()
        assertNull(Preferences.myUserLocalDetials)
        assertEquals("", Preferences.myUserId)
        assertEquals("uz", Preferences.language)
        assertEquals(0f, Preferences.ControlWeightTest.oldWeightTest)
    }

    @Test
    fun liveEventDeliversEachValueOncePerObserver() {
        val event = LiveEvent<Int>()
        val first = mutableListOf<Int?>()
        val second = mutableListOf<Int?>()
        val firstObserver = Observer<Int> { first += it }
        event.observeForever(firstObserver)
        event.value = 1
        event.observeForever { second += it } // comes late: gets nothing of the past
        event.value = 2
        // call() runs on a second thread, which is joined; the looper is then drained so that a
        // posted value arrives before the asserts, which expect a null after the 2.
        Thread { event.call() }.apply { start(); join() }
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(1, 2, null), first)
        assertEquals(listOf(2, null), second)
        // After removal, the first observer receives nothing more, so its list stays at three
        // entries.
        event.removeObserver(firstObserver)
        event.value = 3
        assertEquals(3, first.size)
    }

    @Test
    fun trimesterAndMonthBounds() {
        // Weeks 1–13 map to trimester 1, 14–27 to 2 and 28–42 to 3; the list checks both ends of
        // each range.
        assertEquals(listOf(1, 1, 2, 2, 3, 3), listOf(1, 13, 14, 27, 28, 42).map { PregnancyConvertUtil.inTresmestr(it) })
        // As checked: weeks 1 and 4 give month 1, week 5 month 2, week 13 month 3, week 14 month
        // 4, week 27 month 6, week 28 month 7, and weeks 36 and 42 month 9.
        assertEquals(listOf(1, 1, 2, 3, 4, 6, 7, 9, 9), listOf(1, 4, 5, 13, 14, 27, 28, 36, 42).map { PregnancyConvertUtil.inMonth(it) })
        assertEquals(R.drawable.main_girl_muslim_9, PregnancyConvertUtil.getMainGirlDrawable(9, GirlMode.MUSLIM))
        assertEquals(R.drawable.main_girl_1, PregnancyConvertUtil.getMainGirlDrawable(1, GirlMode.DEFAULT))
    }

    @Test
    fun lostNetworkTurnsOffline() {
        // Set to false first, so that a true afterwards can only come from the broadcast.
        HomiladorlikDavriApplication.goOffline.value = false
        // With no active network, the CONNECTIVITY_ACTION broadcast must switch the app offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
        assertEquals(true, HomiladorlikDavriApplication.goOffline.value)
    }

    @Test
    fun retryIORetriesOnlyConnectionFailures() = runBlocking {
        var calls = 0
        // Two IOExceptions and then a success: the third call returns "ok".
        assertEquals("ok", retryIO { if (++calls < 3) throw IOException("down") else "ok" })
        calls = 0
        // A failure that is not an IOException propagates after a single call, with no retry.
        val thrown = runCatching { retryIO<String> { calls++; throw IllegalStateException("bad body") } }
        assertTrue(thrown.exceptionOrNull() is IllegalStateException)
        assertEquals(1, calls)
    }

    @Test
    fun activityUsesStoredLanguageAndNewQuestionBannerClosesForGood() {
        Preferences.init(app)
        // The stored language decides the activity's resources, so the Russian string is expected.
        Preferences.language = "ru"
        val activity = Robolectric.buildActivity(ProbeActivity::class.java).setup().get()
        assertEquals("подробнее", activity.getString(R.string.linker_more))
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val events = HomiladorlikDavriApplication.eventMessages
        events.value = NewQuestion()
        // A NewQuestion event adds the banner as a second child of the content view.
        assertEquals(2, content.childCount)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS) // slides in, waits, fades out, goes
        assertEquals(1, content.childCount)
        events.value = NewQuestion()
        // Tapping the banner's ivCancelFrame removes it at once.
        content.getChildAt(1).findViewById<ImageView>(R.id.ivCancelFrame).performClick()
        assertEquals(1, content.childCount)
        events.value = NewQuestion()
        assertEquals(1, content.childCount) // closed by the user: not shown again
        // Resets Preferences so that the ru language does not carry into other tests.
        Preferences.clearAll()
    }

    @Test
    fun datePickerTakesAndGivesMonthsFromOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Month 3 goes in and comes back as 3 on OK, so the picker takes and returns months
        // counted from 1.
        val dialog = CustomDatePickerDialogFragment.getInstance(2021, 3, 15)
        var chosen: List<Int>? = null
        dialog.show(activity.supportFragmentManager, "date")
        dialog.setOnDateChooseListener { y, m, d -> chosen = listOf(y, m, d) }
        ShadowLooper.idleMainLooper()
        // The OK button is the second child of the second child of the dialog's root view.
        val buttons = (dialog.requireView() as ViewGroup).getChildAt(1) as ViewGroup
        buttons.getChildAt(1).performClick() // OK
        assertEquals(listOf(2021, 3, 15), chosen)
    }

    /** A pause without a stop, as under a permission prompt, leaves the banner on. */
    @Test
    fun newQuestionBannerShowsAfterAPause() {
        // pause() then resume() with no stop() in between must still leave the banner able to
        // appear.
        val activity = Robolectric.buildActivity(ProbeActivity::class.java).setup().pause().resume().get()
        HomiladorlikDavriApplication.eventMessages.value = NewQuestion()
        assertEquals(2, activity.findViewById<ViewGroup>(android.R.id.content).childCount)
    }
}
