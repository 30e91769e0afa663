package uz.untec.homiladorlikdavri.account

import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import java.io.File
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.cameraPhoto
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.waitFor
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.RefreshProfileData
import uz.untec.homiladorlikdavri.presentation.editprofile.PersonalizeActivity

/** Edit profile: the fields, the children, the birth date and the photo, saved with user/info. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    private lateinit var srv: AccountServer

    @Before
    fun start() {
        srv = AccountServer()
    }

    @After
    fun stop() = srv.stop()

    @Test
    fun savesProfileAndAsksForRefresh() {
        val me = srv.user("shahlo").apply { fullName = "Shahlo" }
        srv.signIn(me)
        var refreshed = false
        val observer = Observer<Any> { if (it is RefreshProfileData) refreshed = true }
        HomiladorlikDavriApplication.eventMessages.observeForever(observer)

        val a = Robolectric.buildActivity(PersonalizeActivity::class.java).setup().get()
        assertEquals("Shahlo", a.requireViewById<EditText>(R.id.etFIO).text.toString())
        a.requireViewById<EditText>(R.id.etFIO).setText("Shahlo Yusupova")
        a.requireViewById<EditText>(R.id.etStatus).setText("Ikki qiz, bir o'g'il")
        a.requireViewById<EditText>(R.id.etAddress).setText("Buxoro")
        a.requireViewById<View>(R.id.ivHaveTwoGirl).performClick()
        a.requireViewById<View>(R.id.ivHaveOneBoy).performClick()
        val born = Calendar.getInstance().apply { add(Calendar.YEAR, -30); add(Calendar.DAY_OF_YEAR, -1) }
        a.viewModel.setBirthDay(born)
        a.viewModel.processAndSavePhotoAsFile(File.createTempFile("photo_", ".jpg", a.cacheDir), cameraPhoto(a).absolutePath, a)
        waitFor("photo") { a.viewModel.imageFile.value != null }

        a.requireViewById<View>(R.id.tvSavePersonalize).performClick()
        waitFor("saved") { a.isFinishing }
        HomiladorlikDavriApplication.eventMessages.removeObserver(observer)
        assertTrue(refreshed)
        assertEquals(listOf("Shahlo Yusupova", "Ikki qiz, bir o'g'il", "Buxoro", 3, 1, 30, born.timeInMillis),
            listOf(me.fullName, me.extraInfo, me.address, me.childCount, me.childBoys, me.age, me.bornDate))
        assertNotNull(srv.photo("users/${me.id}/${me.avatar}"))
    }
}
