/*
 * Robolectric tests of RegistrationActivity and RegistrationViewModel. Before each test, a Google
 * account is signed into FirebaseAuth on a fresh AccountServer that has no user for it, and its
 * email goes into Preferences. The full test presses btnStart three times, waiting in between for
 * the view model's asynchronous photo compression and nickname check, then reads the new user from
 * the server. The other tests drive the view model directly: nickname rules, a gallery result
 * without a file path and a request that fails.
 */
package uz.untec.homiladorlikdavri.account

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.untec.homiladorlikdavri.Gallery
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.cameraPhoto
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.waitFor
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.presentation.register.RegistrationActivity
import uz.untec.homiladorlikdavri.presentation.register.RegistrationFirstStepFragment
import uz.untec.homiladorlikdavri.presentation.register.RegistrationViewModel

/** Registration after a sign-in the server did not know: three steps on one button. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    private lateinit var srv: AccountServer

    @Before
    fun start() {
        // AccountServer's init signs FirebaseAuth out, so the sign-in below is the only one.
        srv = AccountServer()
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("lola@example.org", null))
        Preferences.email = "lola@example.org"
    }

    @After
    fun stop() = srv.stop()

    @Test
    fun threeStepsRegisterWithPhoto() {
        Preferences.week = 14
        // 25 years and 3 days back leaves the birthday past, so the server must get age 25; the
        // week must arrive as 14.
        Preferences.birthDay = Calendar.getInstance().apply { add(Calendar.YEAR, -25); add(Calendar.DAY_OF_YEAR, -3) }.timeInMillis
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        idle()
        assertEquals("lola@example.org", reg.requireViewById<TextView>(R.id.tvEmail).text.toString())

        cameraPhoto(reg)
        // The first step's fragment is found by its class's simple name as tag and is given the
        // camera result; it reads the file cameraPhoto wrote.
        reg.supportFragmentManager.findFragmentByTag(RegistrationFirstStepFragment::class.java.simpleName)!!
            .onActivityResult(RegistrationFirstStepFragment.CAMERA_REQUEST_CODE, Activity.RESULT_OK, null)
        // photoId being set is the sign that compression finished.
        waitFor("compressed photo") { reg.viewModel.photoId != null }
        reg.requireViewById<EditText>(R.id.etFullName).setText("Lola Rahimova")
        reg.requireViewById<View>(R.id.btnStart).performClick()
        idle()

        reg.requireViewById<EditText>(R.id.etNickName).setText("Lola R")
        // Waits for the server check to call the nick free before the second press.
        waitFor("nickname checked") { reg.viewModel.nickNameAllreadytGot.value == false }
        reg.requireViewById<EditText>(R.id.etAddress).setText("Toshkent, Chilonzor")
        reg.requireViewById<View>(R.id.btnStart).performClick()
        idle()

        // The third step shows the forum rules, and its press sends the registration.
        assertTrue(reg.requireViewById<TextView>(R.id.tvRules).text.startsWith("Ilovamizning Forum"))
        reg.requireViewById<View>(R.id.btnStart).performClick()
        waitFor("registered") { reg.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(reg).resultCode)

        // The typed "Lola R" is stored as lola_r: lower case, with an underscore for the space.
        val lola = srv.s.userByNick("lola_r")!!
        assertEquals(lola.id, Preferences.myUserId)
        assertEquals(lola.password, Preferences.password)
        // region holds the address typed in step two.
        assertEquals(listOf("Lola Rahimova", 14, "Toshkent, Chilonzor", 25, "lola@example.org"),
            listOf(lola.fullName, lola.week, lola.region, lola.age, lola.email))
        // The avatar key is the photoId made in step one, and the bucket holds its bytes.
        assertEquals(reg.viewModel.photoId, lola.avatar)
        assertNotNull(srv.photo("users/${lola.id}/${lola.avatar}"))
    }

    /** At least 3 characters, letters (Latin or Cyrillic), digits, "_", "-" and spaces; taken names stop the second step. */
    @Test
    fun nicknameRules() {
        srv.user("dilnoza")
        val vm = RegistrationViewModel()
        var rulesOpened = false
        vm.openRuleStep.observeForever { rulesOpened = true }
        // The address is set first, so only the nick decides whether step two passes.
        vm.inputAddress("Samarqand")

        vm.inputNickName("di")
        // "di" has two characters: next sets shouldFillNick, while the format and taken flags stay
        // null.
        vm.nextButtonPressed(2)
        idle()
        assertEquals(true, vm.shouldFillNick.value)
        assertNull(vm.incorrectFormatNick.value)
        assertNull(vm.nickNameAllreadytGot.value)

        // '#' is outside the allowed set, so the format flag turns true.
        vm.inputNickName("dil#noza")
        idle()
        assertEquals(true, vm.incorrectFormatNick.value)

        // "Dilnoza" counts as taken by the existing "dilnoza", so case does not make a nick free.
        vm.inputNickName("Dilnoza")
        waitFor("taken") { vm.nickNameAllreadytGot.value == true }
        vm.nextButtonPressed(2)
        idle()
        assertFalse(rulesOpened)

        // Cyrillic letters, a space, '-' and a digit all pass; free and well formed, next now
        // opens the rules.
        vm.inputNickName("Дилноза опа-2")
        waitFor("free") { vm.nickNameAllreadytGot.value == false }
        assertEquals(false, vm.incorrectFormatNick.value)
        vm.nextButtonPressed(2)
        idle()
        assertTrue(rulesOpened)
    }

    @Test
    fun aFreeNickWithADisallowedCharacterAddedDoesNotPass() {
        val vm = RegistrationViewModel()
        var rulesOpened = false
        vm.openRuleStep.observeForever { rulesOpened = true }
        vm.inputAddress("Samarqand")
        // "lola" is checked free first; adding '#' afterwards must still block next, so an earlier
        // free answer is not enough.
        vm.inputNickName("lola")
        waitFor("free") { vm.nickNameAllreadytGot.value == false }
        vm.inputNickName("lola#")
        idle()
        vm.nextButtonPressed(2)
        idle()
        assertFalse(rulesOpened)
    }

    @Test
    fun aGalleryPhotoWithoutAFilePathIsTaken() {
        val reg = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        // The gallery result's uri points to the Gallery provider, which gives no file path.
        reg.supportFragmentManager.findFragmentByTag(RegistrationFirstStepFragment::class.java.simpleName)!!
            .onActivityResult(RegistrationFirstStepFragment.GALLERY_REQUEST_CODE, Activity.RESULT_OK, Gallery.picked())
        waitFor("compressed photo") { reg.viewModel.photoId != null }
    }

    @Test
    fun aRegistrationTheServerCantAnswerEndsItsLoading() {
        val vm = RegistrationViewModel()
        // With the server stopped, registration() fails, and loadingRegistration must still go
        // back to false.
        srv.server.stop()
        vm.registration()
        waitFor("loading ended") { vm.loadingRegistration.value == false }
    }
}
