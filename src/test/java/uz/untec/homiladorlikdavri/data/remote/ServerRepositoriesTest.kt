/*
 * Runs the app's repository implementations against a StubServer whose url goes into the
 * homila.server system property before each test; the property is cleared after. register creates
 * an account whose uid, email and device id are derived from a nickname. signIn copies the
 * returned id and password into Preferences, which the repositories read as credentials on later
 * calls, so tests switch users by calling it again. httpCode turns a call into its HTTP status so
 * that tests can assert on failures. Admin calls rely on the myUserIdADMIN and passwordADMIN
 * preferences.
 */
package uz.untec.homiladorlikdavri.data.remote

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.data.remote.service.AdminService
import uz.untec.homiladorlikdavri.data.remote.service.UserServices
import uz.untec.homiladorlikdavri.data.repository.AdminTaskRepositoryImpl
import uz.untec.homiladorlikdavri.data.repository.ChattingRepositoryImpl
import uz.untec.homiladorlikdavri.data.repository.QuestionsRepositoryImpl
import uz.untec.homiladorlikdavri.data.repository.UsersRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.chats.ChatMessage
import uz.untec.homiladorlikdavri.domain.dto.users.UserLoginDto
import uz.untec.homiladorlikdavri.domain.dto.users.requests.UserRegistrationRequest
import uz.untec.stubserver.StubServer

/** The app's repositories against the stand-in server: accounts, the forum, chat. */
@RunWith(RobolectricTestRunner::class)
class ServerRepositoriesTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = StubServer().start()
        System.setProperty("homila.server", server.url)
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("homila.server")
    }

    /**
     * The default device id device-<nick> lets a test register a second account on an existing
     * device.
     */
    private suspend fun register(nick: String, device: String = "device-$nick"): UserLoginDto =
        UsersRepositoryImpl().registerUser(
            UserRegistrationRequest(uid = "uid-$nick", email = "$nick@example.org", nickName = nick, language = "uz", week = 20, deviceId = device)
        )

    private fun signIn(login: UserLoginDto) {
        Preferences.myUserId = login.user.id
        Preferences.password = login.password
    }

    /**
     * Success counts as 200; only HttpException is caught, so any other failure still fails the
     * test.
     */
    private suspend fun httpCode(call: suspend () -> Any): Int =
        try {
            call()
            200
        } catch (e: HttpException) {
            e.code()
        }

    @Test
    fun registerThenLogIn() = runBlocking {
        val registered = register("malika")
        // Logging in from a different device returns the same user and password as registration.
        val login = UsersRepositoryImpl().login("malika@example.org", "uid-malika", "device-2", "Pixel")
        assertEquals(registered.user.id, login.user.id)
        assertEquals(registered.password, login.password)

        signIn(login)
        assertEquals("malika", UsersRepositoryImpl().getMyUserInfo().nickName)
        // The availability check with different capitalisation still reports the name as taken.
        assertFalse(UsersRepositoryImpl().checkUserNameIsAvailable("Malika"))
        Preferences.password = "wrong"
        // With a wrong password in Preferences, the same call returns 401.
        assertEquals(401, httpCode { UsersRepositoryImpl().getMyUserInfo() })
    }

    /** MainViewModel opens registration on 400 and reports a blocked user on 404. */
    @Test
    fun loginTellsUnknownAccountFromBlockedDevice() = runBlocking {
        // An account that was never registered gives 400.
        assertEquals(400, httpCode { UsersRepositoryImpl().login("x@example.org", "uid-x", "device-x", "Pixel") })

        val zarina = register("zarina")
        Preferences.myUserIdADMIN = "admin"
        Preferences.passwordADMIN = "admin-stub-password"
        // Cleared so that the admin repository does not reuse an adminRetrofit built before these
        // credentials were stored.
        AppServiceGenerator.adminRetrofit = null
        assertTrue(AdminTaskRepositoryImpl().hardBlockUser(zarina.user.id))

        // After the hard block, both a login on that device and a new registration from it give
        // 404.
        assertEquals(404, httpCode { UsersRepositoryImpl().login("zarina@example.org", "uid-zarina", "device-zarina", "Pixel") })
        assertEquals(404, httpCode { register("zarina2", device = "device-zarina") })
    }

    @Test
    fun askAnswerLikeAndListPaged() = runBlocking {
        val asker = register("nodira")
        val helper = register("sevara")
        signIn(asker)
        // Ten questions in a row succeed.
        repeat(10) { assertTrue(QuestionsRepositoryImpl().toQuestion("Savol $it", "uz", "all", null)) }
        // The day's questions are used up.
        assertFalse(QuestionsRepositoryImpl().toQuestion("Yana bir savol", "uz", "all", null))
        // The question limit then reports zero left.
        assertEquals(0L, QuestionsRepositoryImpl().getQuestionLimits().possiblyQuestionsCount)

        signIn(helper)
        val questions = QuestionsRepositoryImpl()
        val first = questions.getLastQuestions("all")
        // The first page lists the ten newest first, from "Savol 9" down to "Savol 0".
        assertEquals((9 downTo 0).map { "Savol $it" }, first.map { it.question.questionText })
        val latest = first[0].question
        val answer = questions.toAnswer(latest.id, "Foliy kislotasi va yod", null)
        // An answer after the first page leaves the next pages where they were.
        assertTrue(QuestionsRepositoryImpl().toQuestion("Yangi savol", "uz", "all", null))
        // All ten were on the first page, so the next page is empty even though a new question was
        // posted after the first page was read.
        assertEquals(emptyList<String>(), questions.getMoreQuestions("all").map { it.question.questionText })

        signIn(asker)
        // The asker likes the helper's answer, and the server replies with the literal "sucsess".
        assertEquals("sucsess", questions.addLikeAnswer(latest.id, answer.answer.id))
        val answers = QuestionsRepositoryImpl().getLastAnswers(latest.id)
        assertEquals(listOf("Foliy kislotasi va yod"), answers.map { it.answer.bodyAnswer })
        assertEquals(1L, answers[0].answer.likes)
        assertTrue(answers[0].isLiked)
        // The asker's own list shows one answer on that question.
        assertEquals(1, QuestionsRepositoryImpl().getMyLastQuestions().first { it.question.id == latest.id }.question.answer)
        // An answer to another's question and a like on it each give its author a point.
        assertEquals(2L, UsersRepositoryImpl().getUserInfoDto(helper.user.id).exp)
    }

    @Test
    fun chatMessageRoundTripAndBlacklist() = runBlocking {
        val ona = register("onajon")
        val dugona = register("dugona")
        signIn(ona)
        // getChatEntity for the partner yields the room id that both users share.
        val room = ChattingRepositoryImpl().getChatEntity(dugona.user.id).userChat.roomId
        val sent = ChatMessage(roomId = room, date = System.currentTimeMillis(), message = "Salom!", writerId = ona.user.id, toUserId = dugona.user.id)
        assertEquals("sucsess", ChattingRepositoryImpl().toChatMessage(sent))

        signIn(dugona)
        val chat = ChattingRepositoryImpl().getChatDto().single()
        assertEquals(ona.user.id, chat.partner.id)
        // One message is unread before reading; reading the room brings the count to 0.
        assertEquals(1, chat.userChat.newMessagesCount)
        val messages = ChattingRepositoryImpl().getMyLastMessages(room)
        assertEquals(listOf("Salom!" to ona.user.id), messages.map { it.message to it.writerId })
        assertEquals(0, ChattingRepositoryImpl().getChatDto().single().userChat.newMessagesCount)

        // The recipient blacklists the sender, whose next message then gets "fail".
        assertEquals("sucsess", ChattingRepositoryImpl().userChatToBlackList(ona.user.id))
        signIn(ona)
        assertEquals("fail", ChattingRepositoryImpl().toChatMessage(sent.copy(message = "Javob bering")))
    }

    @Test
    fun olderChatPagesFollowOneAnother() = runBlocking {
        val ona = register("lola")
        val dugona = register("kamola")
        signIn(ona)
        val room = ChattingRepositoryImpl().getChatEntity(dugona.user.id).userChat.roomId
        val texts = (1..41).map { "Xabar $it" }
        // Every message has date 0, so the order checked below cannot come from these dates.
        texts.forEach { ChattingRepositoryImpl().toChatMessage(ChatMessage(roomId = room, date = 0, message = it, writerId = ona.user.id, toUserId = dugona.user.id)) }
        val chat = ChattingRepositoryImpl()
        val newest = chat.getMyLastMessages(room)
        val older = chat.getMyMoreMessages(room)
        // Newest page, then older, then the next older page: laid oldest first, they must give
        // back all 41 texts in sending order, with none missing or repeated.
        assertEquals(texts, (chat.getMyMoreMessages(room) + older + newest).map { it.message })
    }

    @Test
    fun deviceOfAProfileUpdateReachesTheServer() = runBlocking {
        val ona = register("gulnora")
        signIn(ona)
        // Device id and model are passed to updateMyUserInfo, and the admin view of the user must
        // show both.
        UsersRepositoryImpl().updateMyUserInfo(deviceId = "device-9", deviceModel = "Pixel 9")
        Preferences.myUserIdADMIN = "admin"
        Preferences.passwordADMIN = "admin-stub-password"
        val user = AdminTaskRepositoryImpl().getFullUserInfoById(ona.user.id)
        assertEquals("device-9" to "Pixel 9", user.deviceId to user.deviceModel)
    }

    /** Admin services follow a new address; an unauthenticated service sends no credentials. */
    @Test
    fun generatedServicesKeepTheirAddressAndCredentials() = runBlocking {
        val ona = register("shahlo")
        Preferences.myUserIdADMIN = "admin"
        Preferences.passwordADMIN = "admin-stub-password"
        val other = StubServer().start()
        try {
            // An admin service is built first for the other server's url and then for the main
            // one; the second must still reach the main server and find the user, so a service
            // keeps the address it was built with.
            AppServiceGenerator.createAdminService<AdminService>(other.url).getAdminTasks(0)
            assertEquals("shahlo", AppServiceGenerator.createAdminService<AdminService>(server.url).getFullUserInfoById(ona.user.id).nickName)
        } finally {
            other.stop()
        }
        // The unauthenticated service sends no credentials, so the auth test endpoint answers 401.
        assertEquals(401, httpCode { AppServiceGenerator.createUnauthService<UserServices>(server.url).getAuthTestMessage() })
    }
}
