/*
 * Runs SignInGoogleHomila on a plain Activity under a plain Application and records which
 * UpdateSucsess callback fires. Each test first signs out of FirebaseAuth. pick then calls
 * regitUser, checks the started request code 10011, answers the request with pickAccount and
 * returns the result intent that regitRequstGet consumes. A picked account must end signed in,
 * with its email stored in Preferences. Back must end with the failure callback, with nothing
 * stored and no user signed in.
 */
package uz.untec.homiladorlikdavri.core.auth

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.pickAccount
import uz.untec.homiladorlikdavri.data.local.pref.Preferences

/** Google sign-in as MainActivity runs it: regitUser, the account picker, regitRequstGet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignInGoogleHomilaTest {
    private val calls = mutableListOf<String>()
    private lateinit var host: Activity
    private lateinit var signIn: SignInGoogleHomila

    @Before
    fun setUp() {
        Preferences.init(RuntimeEnvironment.getApplication())
        // Signing out first keeps a user from an earlier test out of currentUser.
        FirebaseAuth.getInstance().signOut()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        signIn = SignInGoogleHomila(host, object : SignInGoogleHomila.UpdateSucsess {
            // Records Preferences.email at the moment success is reported, so the assertion also
            // checks that the email was stored before the callback.
            override fun updateToSucsess() { calls += "success as ${Preferences.email}" }
            override fun updateToFailed() { calls += "failed" }
        })
    }

    /** Opens the picker for request 10011, types [email] (null: Back) and returns its result data. */
    private fun pick(email: String?): Intent? {
        signIn.regitUser()
        // regitUser must have started an activity for result, and this takes it.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(10011, started.requestCode)
        val picker = pickAccount(started.intent, email)
        // The picker's result intent is what the host would receive as the result of request
        // 10011.
        return shadowOf(picker).resultIntent
    }

    @Test
    fun pickedAccountSignsInAndStoresEmail() {
        signIn.regitRequstGet(pick("madina@example.com"))
        assertEquals(listOf("success as madina@example.com"), calls)
        assertEquals("madina@example.com", FirebaseAuth.getInstance().currentUser?.email)
    }

    @Test
    fun cancelledPickerFailsAndStoresNothing() {
        signIn.regitRequstGet(pick(null))
        assertEquals(listOf("failed"), calls)
        assertEquals("", Preferences.email)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
