/*
 * Robolectric tests of the profile tab and of PersonalizeActivity, run against a fresh
 * AccountServer with the user nodira, in week 20, signed in. Tests build screens with Robolectric,
 * then click or hand in activity results directly, 433 for the gallery and 434 for the camera. The
 * app's work runs off the main thread, so each check first waits with waitFor until the adapter or
 * view model reaches the expected state. What the app sent is then read back from the server
 * through srv.s and srv.photo.
 */
package uz.untec.homiladorlikdavri.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uz.untec.homiladorlikdavri.Gallery
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.cameraPhoto
import uz.untec.homiladorlikdavri.account.AccountServer.Companion.waitFor
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewMessage
import uz.untec.homiladorlikdavri.presentation.RefreshProfileData
import uz.untec.homiladorlikdavri.presentation.UpdateChat
import uz.untec.homiladorlikdavri.presentation.editprofile.PersonalizeActivity
import uz.untec.homiladorlikdavri.presentation.main.MainActivity
import uz.untec.homiladorlikdavri.presentation.personal.PersonalInformationFragment
import uz.untec.homiladorlikdavri.presentation.personal.PersonalViewModel
import uz.untec.stubserver.UserRec

/** The profile tab (my header, my chats, my photo) and editing the profile. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var srv: AccountServer
    /**
     * me is the server's own record, so later asserts on me.week, me.fullName or me.avatar see
     * what the app stored.
     */
    private lateinit var me: UserRec

    @Before
    fun start() {
        srv = AccountServer()
        me = srv.user("nodira", week = 20).apply { fullName = "Nodira Karimova" }
        srv.signIn(me)
    }

    @After
    fun stop() = srv.stop()

    /**
     * Opens MainActivity, switches the bottom bar to the personal tab and runs the looper so the
     * fragment is added. It then waits until chats are fetched and the adapter holds only header
     * (UserInfoDto) and chat (ChatDto) items. single() fails unless exactly one such fragment
     * exists.
     */
    private fun profile(): PersonalInformationFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.requireViewById<BottomNavigationView>(R.id.llBottomNavigation).selectedItemId = R.id.navigation_personal
        idle()
        return main.supportFragmentManager.fragments.filterIsInstance<PersonalInformationFragment>().single()
            .also { waitFor("chats loaded") { it.viewModel.chatListGeted && it.adapter.list.none { item -> item !is UserInfoDto && item !is ChatDto } } }
    }

    /**
     * The !! fails if that row is not laid out yet, which is why tests call idle() once the item
     * count settles.
     */
    private fun row(p: PersonalInformationFragment, position: Int) =
        p.requireView().requireViewById<RecyclerView>(R.id.rvProfileDetails).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun headerChatsRemovalAndNewMessages() {
        val aziza = srv.user("aziza")
        val kamola = srv.user("kamola")
        // Only aziza has a chat at first; kamola gets one later in the test.
        srv.chat(me, aziza, "Salom, qalaysiz?")
        // The week moves from 20 to 21, so the header must show 21 and the server record must take
        // 21 too.
        srv.week(21)
        val p = profile()
        // Two rows: the header at 0 and the one chat at 1.
        waitFor("list drawn") { p.adapter.itemCount == 2 }
        idle()
        assertEquals("Nodira Karimova", row(p, 0).requireViewById<TextView>(R.id.tvIsmim).text.toString())
        assertEquals("21 - ${p.getString(R.string.haftada)}", row(p, 0).requireViewById<TextView>(R.id.tvPeriod).text.toString())
        assertEquals(21, me.week)
        assertEquals("@aziza", row(p, 1).requireViewById<TextView>(R.id.tvUserName).text.toString())

        // The long press opens a dialog whose first list item removes the chat. The server record
        // stays and is flagged hidden.
        row(p, 1).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitFor("chat removed") { p.adapter.itemCount == 1 }
        assertTrue(srv.s.chats["${me.id}/${aziza.id}"]!!.hidden)

        // A chat put straight on the server appears only once a NewMessage event for its room
        // reaches the app.
        val room = srv.chat(me, kamola, "Yangi xabar")
        HomiladorlikDavriApplication.eventMessages.postValue(NewMessage("m1", room))
        waitFor("new chat on top") { p.adapter.itemCount == 2 }
        assertEquals(kamola.id, (p.adapter.list[1] as ChatDto).partner.id)
    }

    /** The week goes up when it differs from the cached profile's, and not in admin login mode. */
    @Test
    fun weekIsSentOnlyWhenChanged() {
        // Each call builds a new view model and waits on chatListGeted as the sign that
        // userDtoUpdate finished.
        fun update() = PersonalViewModel().apply { userDtoUpdate() }.also { waitFor("profile") { it.chatListGeted } }
        me.week = 18
        // The cached profile is in week 20, so 20 is no change and the server keeps 18.
        Preferences.week = 20
        update()
        assertEquals(18, me.week)

        // 22 differs from the cached 20, so it is sent, and the cache takes 22 as well.
        Preferences.week = 22
        update()
        assertEquals(22, me.week)
        assertEquals(22, Preferences.myUserLocalDetials?.week)

        // In admin login mode 23 is not sent, so the server stays at 22.
        Preferences.adminLoginMode = true
        Preferences.week = 23
        update()
        assertEquals(22, me.week)
    }

    @Test
    fun headerPhotoIsUploaded() {
        val p = profile()
        // The camera result carries no data; the fragment reads back the file cameraPhoto writes.
        cameraPhoto(p.requireContext())
        p.onActivityResult(434, Activity.RESULT_OK, null)
        // The header's avatar key must equal the server user's avatar, and the bucket must hold
        // bytes under users/<id>/<avatar>.
        waitFor("avatar saved") { !(p.adapter.list[0] as UserInfoDto).avatar.isNullOrEmpty() }
        assertEquals((p.adapter.list[0] as UserInfoDto).avatar, me.avatar)
        assertNotNull(srv.photo("users/${me.id}/${me.avatar}"))
    }

    @Test
    fun savesProfileAndAsksForRefresh() {
        var refreshed = false
        // Catches the RefreshProfileData event the save posts. It is removed afterwards so it does
        // not stay on the shared eventMessages.
        val observer = Observer<Any> { if (it is RefreshProfileData) refreshed = true }
        HomiladorlikDavriApplication.eventMessages.observeForever(observer)

        val a = Robolectric.buildActivity(PersonalizeActivity::class.java).setup().get()
        assertEquals("Nodira Karimova", a.requireViewById<EditText>(R.id.etFIO).text.toString())
        a.requireViewById<EditText>(R.id.etFIO).setText("Nodira Yusupova")
        a.requireViewById<EditText>(R.id.etStatus).setText("Ikki qiz, bir o'g'il")
        a.requireViewById<EditText>(R.id.etAddress).setText("Buxoro")
        // The assert below expects these two clicks to give childCount 3 and childBoys 1.
        a.requireViewById<View>(R.id.ivHaveTwoGirl).performClick()
        a.requireViewById<View>(R.id.ivHaveOneBoy).performClick()
        // Going one extra day back keeps the 30th birthday in the past, so the expected age is 30
        // on any day.
        val born = Calendar.getInstance().apply { add(Calendar.YEAR, -30); add(Calendar.DAY_OF_YEAR, -1) }
        a.viewModel.setBirthDay(born)
        // The photo goes through the view model directly rather than through an activity result;
        // the wait holds until imageFile is set.
        a.viewModel.processAndSavePhotoAsFile(File.createTempFile("photo_", ".jpg", a.cacheDir), cameraPhoto(a).absolutePath, a)
        waitFor("photo") { a.viewModel.imageFile.value != null }

        a.requireViewById<View>(R.id.tvSavePersonalize).performClick()
        // The activity finishing is the sign that the save is done.
        waitFor("saved") { a.isFinishing }
        HomiladorlikDavriApplication.eventMessages.removeObserver(observer)
        assertTrue(refreshed)
        // bornDate must equal the exact millis given to setBirthDay.
        assertEquals(listOf("Nodira Yusupova", "Ikki qiz, bir o'g'il", "Buxoro", 3, 1, 30, born.timeInMillis),
            listOf(me.fullName, me.extraInfo, me.address, me.childCount, me.childBoys, me.age, me.bornDate))
        assertNotNull(srv.photo("users/${me.id}/${me.avatar}"))
    }

    @Test
    fun aLongPressedChatIsTheOneRemovedWhenTheListIsRedrawnMeanwhile() {
        val kamola = srv.user("kamola")
        val room = srv.chat(me, kamola, "Xayr")
        val aziza = srv.user("aziza")
        // aziza's chat is newer, so the list is header, aziza, kamola, and row 1 is aziza.
        srv.chat(me, aziza, "Salom")
        val p = profile()
        waitFor("list drawn") { p.adapter.itemCount == 3 }
        idle()
        // The dialog opens for aziza; then kamola's chat is touched and an UpdateChat event moves
        // it to row 1.
        row(p, 1).performLongClick()
        srv.s.chats.getValue("${me.id}/${kamola.id}").date = srv.s.now()
        HomiladorlikDavriApplication.eventMessages.postValue(UpdateChat(room))
        waitFor("kamola on top") { (p.adapter.list[1] as ChatDto).partner.id == kamola.id }
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitFor("chat removed") { p.adapter.itemCount == 2 }
        // The removal hits aziza, the chat that was pressed, not kamola, which now sits at the
        // pressed position.
        assertEquals(listOf(true, false), listOf(aziza, kamola).map { srv.s.chats.getValue("${me.id}/${it.id}").hidden })
    }

    @Test
    fun aSaveTheServerCantTakeCanBeTriedAgain() {
        val a = Robolectric.buildActivity(PersonalizeActivity::class.java).setup().get()
        // With the HTTP server stopped the save fails, and once loading is back to false the
        // button must be enabled again.
        srv.server.stop()
        a.requireViewById<View>(R.id.tvSavePersonalize).performClick()
        waitFor("the failed save") { a.viewModel.loading.value == false }
        assertTrue(a.requireViewById<View>(R.id.tvSavePersonalize).isEnabled)
    }

    @Test
    fun galleryPhotosWithoutAFilePathAreTaken() {
        val p = profile()
        // The uri's provider has no DATA column. Both the profile fragment and PersonalizeActivity
        // must still get the photo.
        p.onActivityResult(433, Activity.RESULT_OK, Gallery.picked())
        waitFor("avatar saved") { !(p.adapter.list[0] as UserInfoDto).avatar.isNullOrEmpty() }
        val a = Robolectric.buildActivity(PersonalizeActivity::class.java).setup().get()
        // callOnActivityResult hands the result to the activity the way the system would.
        shadowOf(a).callOnActivityResult(433, Activity.RESULT_OK, Gallery.picked())
        waitFor("photo") { a.viewModel.imageFile.value != null }
    }
}
