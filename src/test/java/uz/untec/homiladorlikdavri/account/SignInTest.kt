/*
 * Runs the guest sign-in flow of MainActivity under Robolectric against an in-process
 * AccountServer, and checks what each server answer leaves in Preferences and on screen. Each test
 * gets a fresh server in start. The signIn helper then walks the whole UI path: it selects the
 * questions tab, taps register, takes the account-picker intent MainActivity started for a result,
 * answers it through pickAccount and hands that result back to MainActivity. Login finishes
 * asynchronously, so most checks poll with waitFor instead of asserting at once.
 */
package uz.untec.homiladorlikdavri.account

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.googleUid
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.pickAccount
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.waitFor
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.main.MainViewModel
import uz.untec.homiladorlikdavri.presentation.main.OpenScreen
import uz.untec.homiladorlikdavri.presentation.register.RegistrationActivity

/** Sign in from the questions tab: Google account picker, then POST user/login. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * A new server is created before every test and stopped after it, so no test sees another
     * test's users or blacklist.
     */
    private lateinit var srv: AccountServer

    @Before
    fun start() {
        srv = AccountServer()
        // The device id is fixed because the blocked-device case blacklists "device-1" and expects
        // that same id in parentheses at the end of the toast.
        Preferences.deviceId = "device-1"
    }

    @After
    fun stop() = srv.stop()

    /** A guest opens the questions tab, taps sign in and picks [email] (null: backs out of the picker). */
    private fun signIn(email: String?): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The register view clicked below is reached from the questions tab, so the tab is
        // selected and the looper idled before the click.
        main.requireViewById<BottomNavigationView>(R.id.llBottomNavigation).selectedItemId = R.id.navigation_question
        idle()
        main.requireViewById<View>(R.id.llRegister).performClick()
        idle()
        // This consumes the picker intent MainActivity started, so a later call to
        // nextStartedActivityForResult returns the next screen, such as registration.
        val started = shadowOf(main).nextStartedActivityForResult
        val picker = pickAccount(started.intent, email)
        // Delivering the picker's result code and intent back to MainActivity stands in for the
        // user returning from the system picker, and it is what triggers the login request.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return main
    }

    @Test
    fun knownAccountLandsOnQuestionsTab() {
        // The stored uid is the one googleUid derives from the same address the picker returns, so
        // the server finds this user on login.
        val madina = srv.user("madina", uid = googleUid("madina@example.org"))
        val main = signIn("madina@example.org")
        waitFor("questions tab") { main.viewModel.currentScreen.value == OpenScreen.QUESTIONS }
        assertEquals(madina.id, Preferences.myUserId)
        assertEquals(madina.password, Preferences.password)
        assertEquals("madina@example.org", Preferences.email)
    }

    @Test
    fun theSeededAdminSignsInThroughThePickerAndGetsTheAdminTab() {
        // The admin is not created here; the server seeds it, and the test reads it back from
        // srv.s.users under the key "admin".
        val main = signIn("admin@homiladorlik.local")
        waitFor("questions tab") { main.viewModel.currentScreen.value == OpenScreen.QUESTIONS }
        assertEquals(srv.s.users.getValue("admin").id, Preferences.myUserIdADMIN)
        // A freshly built MainActivity must read the stored admin state by itself to show the
        // admin tab, so the check uses a new activity instead of the first one.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(again.requireViewById<BottomNavigationView>(R.id.llBottomNavigation).menu.findItem(R.id.navigation_admintask).isVisible)
    }

    /** 400 (no account yet) opens registration, 404 (blacklisted device) shows its toast, a failed sign-in asks to try later. */
    @Test
    fun unknownBlockedAndFailedSignIns() {
        val unknown = signIn("new@example.org")
        waitFor("registration") { shadowOf(unknown).peekNextStartedActivityForResult() != null }
        val registration = shadowOf(unknown).nextStartedActivityForResult
        assertEquals(RegistrationActivity::class.java.name, registration.intent.component?.className)
        // The request code matters because MainActivity matches registration's result by
        // REGISTRATION_ACTIVITY.
        assertEquals(MainActivity.REGISTRATION_ACTIVITY, registration.requestCode)

        srv.user("zuhra", uid = googleUid("zuhra@example.org"))
        // The three sign-ins in this test share the server and Preferences, so zuhra is added and
        // the device blacklisted only after the first case has finished.
        srv.s.blacklistedDevices += "device-1"
        val blocked = signIn("zuhra@example.org")
        waitFor("blocked toast") { ShadowToast.getTextOfLatestToast() == blocked.getString(R.string.black_list) + " (device-1)" }
        // An empty user id shows that a refused login stores nothing.
        assertEquals("", Preferences.myUserId)

        // Backing out of the picker needs no server round trip, so the toast and the SHOULD_REG
        // screen are checked right after the result arrives, without waitFor.
        val failed = signIn(null)
        assertEquals(failed.getString(R.string.try_later), ShadowToast.getTextOfLatestToast())
        assertEquals(OpenScreen.SHOULD_REG, failed.viewModel.currentScreen.value)
    }

    @Test
    fun aLoginTheServerCantAnswerStopsItsSpinner() {
        // The ViewModel is used without an activity, and the server is stopped before login, so
        // the request fails and only the spinner flag is checked.
        val vm = MainViewModel()
        srv.server.stop()
        vm.login("madina@example.org", "uid-madina")
        waitFor("loading ended") { vm.loadingLogin.value == false }
    }
}
