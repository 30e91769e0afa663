/*
 * Drives the other user's profile, the chat with her and the monthly rating through Robolectric,
 * with a fresh ForumServer per test and me signed in before any screen opens. Each test seeds
 * records straight into the server state, builds an activity, then polls with waitFor until the
 * view model's LiveData or the server state shows the outcome, since loads and sends finish
 * asynchronously. Dialog choices go through pickFirst, which taps the first row of the newest
 * AlertDialog.
 */
package uz.untec.homiladorlikdavri.forum

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog
import uz.untec.homiladorlikdavri.Gallery
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.repository.ChattingRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserInfoDto
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.homiladorlikdavri.presentation.NewMessage
import uz.untec.homiladorlikdavri.presentation.chat.ChattingActivity
import uz.untec.homiladorlikdavri.presentation.chat.ChattingViewModel
import uz.untec.homiladorlikdavri.presentation.guest.GuestActivity
import uz.untec.homiladorlikdavri.presentation.guest.GuestViewModel
import uz.untec.homiladorlikdavri.presentation.guest.dialog.ArzDialog
import uz.untec.homiladorlikdavri.presentation.rating.RatingActivity
import uz.untec.homiladorlikdavri.presentation.rating.adapter.RatingAdapter
import uz.untec.homiladorlikdavri.util.awsglide.AmazonS3ClientCustom
import uz.untec.stubserver.MessageRec
import uz.untec.stubserver.UserRec

/** Another user's profile and complaints about her, the chat with her, and the rating. */
@RunWith(RobolectricTestRunner::class)
class GuestChatRatingTest {
    private lateinit var f: ForumServer
    private lateinit var me: UserRec
    private lateinit var other: UserRec
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        f = ForumServer()
        me = f.user("onajon")
        other = f.user("dilnoza")
        f.signIn(me)
    }

    @After
    fun stop() = f.stop()

    private fun pickFirst() = (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)

    /**
     * setup() runs the activity to resumed; the wait ends once the first load has put any list,
     * even an empty one, into listToDraw, so tests start after the initial fetch.
     */
    private fun openChat() = Robolectric.buildActivity(ChattingActivity::class.java, ChattingActivity.getInstance(app, f.minimal(other)))
        .setup().get().also { a -> waitFor("the chat") { a.viewModel.listToDraw.value != null } }

    @Test
    fun aProfileShowsItsOwnerChildrenAndQuestionsAndTakesAComplaint() {
        other.fullName = "Dilnoza Karimova"
        other.childCount = 3
        other.childBoys = 1
        val q = f.question(other, "Uning savoli")
        val a = Robolectric.buildActivity(GuestActivity::class.java, GuestActivity.getInstance(app, f.minimal(other))).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvUserDetails)
        // Two items are expected, the owner's UserInfoDto header and her one question, and the
        // header row must be laid out so its child icons can be read.
        waitFor("the profile") { a.viewModel.listToDraw.value?.size == 2 && rv.findViewHolderForAdapterPosition(0) != null }
        assertEquals("Dilnoza Karimova", (a.viewModel.listToDraw.value!![0] as UserInfoDto).fullName)
        assertEquals(q.id, (a.viewModel.listToDraw.value!![1] as QuestionMinimalDto).id)
        val header = rv.findViewHolderForAdapterPosition(0)!!.itemView
        // childCount 3 shows the first three child icons and hides the fourth.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.ivChildFirst, R.id.ivChildSecond, R.id.ivChildThree, R.id.ivChildFour).map { header.findViewById<View>(it).visibility })

        a.findViewById<View>(R.id.ivMore).performClick()
        pickFirst()
        // The complaint form is found by the ArzDialog class name as fragment tag, and its view
        // exists only once the fragment has been created.
        waitFor("the complaint form") { a.supportFragmentManager.findFragmentByTag(ArzDialog::class.java.name)?.view != null }
        val form = a.supportFragmentManager.findFragmentByTag(ArzDialog::class.java.name)!!.requireView()
        form.findViewById<EditText>(R.id.etArzmatni).setText("Haqoratli xabar yozdi")
        form.findViewById<View>(R.id.tvArzQilish).performClick()
        // Passes once the server holds a task naming the profile owner and containing the typed
        // text.
        waitFor("the complaint") { f.s.tasks.values.any { it.userId == other.id && "Haqoratli xabar yozdi" in it.text } }
    }

    @Test
    fun aChatOpenedByThePartnerSendsShowsHerNewMessageAndDeletesByLongPress() {
        // Puts an earlier message from me to her on the server through the repository before the
        // chat opens, so the first load returns exactly that one.
        runBlocking { ChattingRepositoryImpl().toChatMessage(ChatMessage(message = "Eski xabar", writerId = me.id, toUserId = other.id)) }
        val a = openChat()
        val vm = a.viewModel
        assertEquals(listOf("Eski xabar"), vm.listToDraw.value!!.map { (it as ChatMessage).message })

        a.findViewById<EditText>(R.id.etAnswer).setText(" Salom ")
        a.findViewById<View>(R.id.ivSendAnswer).performClick()
        // The text is sent with surrounding spaces and must be stored trimmed as "Salom".
        waitFor("my message") { vm.listToDraw.value!!.size == 2 && f.s.messages.values.any { it.message == "Salom" } }

        val room = vm.chatDto.userChat.roomId
        // Her reply is written straight into the server's messages and announced through
        // eventMessages with its room, as a push would be; the chat must fetch it and place it at
        // index 0, newest first.
        val hers = MessageRec(f.s.newId(), room, f.s.now(), "Va alaykum", other.id, me.id, null, null).also { f.s.messages[it.id] = it }
        HomiladorlikDavriApplication.eventMessages.postValue(NewMessage(hers.id, room))
        waitFor("her message") { (vm.listToDraw.value!![0] as ChatMessage).id == hers.id }

        val rv = a.findViewById<RecyclerView>(R.id.rvChating)
        // The list is now hers, mine, the old one, so row 2 holds the old message, whose long
        // press offers deletion as the first choice.
        waitFor("the rows") { rv.findViewHolderForAdapterPosition(2) != null }
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performLongClick()
        pickFirst()
        waitFor("the old message deleted") { f.s.messages.values.none { it.message == "Eski xabar" } && vm.listToDraw.value!!.size == 2 }
    }

    @Test
    fun aPhotoIsCompressedUploadedAndSentAsAMessage() {
        val a = openChat()
        val picture = File(a.cacheDir, "camera.jpg")
        picture.outputStream().use { Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Compresses the 900x600 picture into the temp file and uploads it; the message's photo id
        // must then name an object under Messaging/ that storage returns with 200.
        a.viewModel.processAndSavePhotoAsFile(File.createTempFile("photo_", ".jpg", a.cacheDir), picture.absolutePath, a)
        waitFor("the photo message") { f.s.messages.values.any { it.photoID != null } }
        val photoId = f.s.messages.values.single().photoID!!
        val stored = URL(AmazonS3ClientCustom.objectUrl("Messaging/$photoId")).openConnection() as HttpURLConnection
        assertEquals(200, stored.responseCode)
    }

    @Test
    fun aPartnerTheServerCantGiveGetsAChatInTheRoomNamedAfterBothIds() {
        val stranger = UserMinimalDto(id = "5f0c9a41-7d2e-4c61-9b3a-2e8f1d6c0a17", nickName = "mehmon")
        // The stranger is not among the server's users, yet opening the chat must still end with
        // an empty list and a room id.
        val vm = ChattingViewModel().apply { openChatFromGuest(stranger) }
        waitFor("the empty chat") { vm.listToDraw.value != null }
        assertTrue(vm.listToDraw.value!!.isEmpty())
        val room = vm.chatDto.userChat.roomId
        val key = Base64.decode(room, Base64.URL_SAFE)
        val mine = me.id.toByteArray()
        // The room id, decoded from URL-safe Base64 and XORed byte by byte with my id's bytes
        // repeated cyclically (byte i with mine[i % mine.size]), must give back her id; the trim
        // check rejects any surrounding whitespace such as a trailing newline.
        assertEquals(stranger.id, String(ByteArray(key.size) { (key[it].toInt() xor mine[it % mine.size].toInt()).toByte() }))
        assertTrue(room == room.trim())
    }

    @Test
    fun theMonthsFirstThreeAreGoldAndATapOpensTheProfile() {
        // Experience 9, 8, 7 and 6 for faol1 to faol4 fixes their order; the wait needs row 3 laid
        // out so all four nicks can be read.
        val leaders = (1..4).map { n -> f.user("faol$n").also { f.s.addExp(it, 10L - n) } }
        val a = Robolectric.buildActivity(RatingActivity::class.java).setup().get()
        val rows = { a.findViewById<RecyclerView>(R.id.rvMonthRating) }
        waitFor("the month's rating") { rows()?.findViewHolderForAdapterPosition(3) != null }
        val nick = { position: Int -> rows().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tvNickRating) }
        assertEquals(leaders.map { it.nickName }, (0..3).map { nick(it).text.toString() })
        // Row 2, the third place, must use the gold colour and row 3, the fourth, the grey one.
        assertEquals(listOf(Color.parseColor("#e2b310"), Color.parseColor("#414141")), (2..3).map { nick(it).currentTextColor })

        rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(GuestActivity::class.java.name, opened.component?.className)
        // The tapped leader's id must appear inside the USER_DATA string extra of the started
        // GuestActivity intent.
        assertTrue(leaders[0].id in opened.getStringExtra(GuestActivity.USER_DATA)!!)
    }

    @Test
    fun aRatingRowBoundAgainToAUserWithoutAvatarKeepsTheDefaultOne() {
        f.avatar(other)
        val rv = RecyclerView(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()).apply { layoutManager = LinearLayoutManager(context) }
        val adapter = RatingAdapter(object : RatingAdapter.Listener { override fun userSelected(userMinimalDto: UserMinimalDto) {} }, 2)
        adapter.list = listOf(f.minimal(other).copy(avatarId = other.avatar), f.minimal(me))
        val avatar = { row: RecyclerView.ViewHolder -> shadowOf(row.itemView.findViewById<ImageView>(R.id.ivAvatar).drawable).createdFromResId }
        // One holder is bound to her row and at once rebound to mine, while a second holder binds
        // only to hers; once the second shows her loaded avatar, idle lets any late load for the
        // first holder land, and it must still show ic_user_avatar.
        val row = adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, 0); adapter.bindViewHolder(it, 1) }
        val hers = adapter.createViewHolder(rv, 0).also { adapter.bindViewHolder(it, 0) }
        waitFor("her avatar") { avatar(hers) != R.drawable.ic_user_avatar }
        idle()
        assertEquals(R.drawable.ic_user_avatar, avatar(row))
    }

    @Test
    fun aProfileAndAnAdminLoginTheServerCantAnswerFailQuietly() {
        f.server.stop()
        val vm = GuestViewModel()
        var failures = 0
        // observeForever needs no lifecycle owner, so each connectionError emission is counted
        // with no activity running; the stopped server makes both calls fail.
        vm.connectionError.observeForever { failures++ }
        vm.fromUserDto(f.minimal(other))
        waitFor("the failed profile") { failures == 1 }
        vm.login(UserInfoDto(id = other.id, nickName = other.nickName))
        // The login must count a second failure and also turn loading back to false.
        waitFor("the failed login") { failures == 2 && vm.loading.value == false }
    }

    @Test
    fun theComplaintFormOutlivesARotation() {
        val c = Robolectric.buildActivity(GuestActivity::class.java, GuestActivity.getInstance(app, f.minimal(other))).setup()
        waitFor("the profile") { c.get().viewModel.listToDraw.value != null }
        c.get().findViewById<View>(R.id.ivMore).performClick()
        pickFirst()
        // Idling lets the dialog fragment commit before recreate, so the recreated activity finds
        // it by tag and its typed text still reaches the server.
        idle()
        val form = c.recreate().get().supportFragmentManager.findFragmentByTag(ArzDialog::class.java.name)!!.requireView()
        form.findViewById<EditText>(R.id.etArzmatni).setText("Reklama tarqatadi")
        form.findViewById<View>(R.id.tvArzQilish).performClick()
        waitFor("the complaint") { f.s.tasks.values.any { "Reklama tarqatadi" in it.text } }
    }

    @Test
    fun aGalleryPhotoWithoutAFilePathIsSent() {
        val a = openChat()
        // Delivers Gallery.picked() as a successful result for request code 433 directly, without
        // launching any picker.
        shadowOf(a).callOnActivityResult(433, Activity.RESULT_OK, Gallery.picked())
        waitFor("the photo message") { f.s.messages.values.any { it.photoID != null } }
    }
}
