/*
 * Tests the question detail screen against a fresh ForumServer per test, with me signed in. open
 * builds a QuestionDto from a seeded record, starts the activity through getInstance from an
 * unstarted launcher, and waits until listToView holds the expected item count, by default the
 * question header plus one row per answer. answers() strips that list down to its AnswerDto rows;
 * likes reach the local answerLikeDao as well as the server, and several tests check both.
 */
package uz.untec.homiladorlikdavri.forum

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.entity.AnswersLike
import uz.untec.homiladorlikdavri.domain.dto.questions.AnswerDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionMinimalDto
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.presentation.NewAnswer
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.presentation.detailquestion.QuestionDetailActivity
import uz.untec.homiladorlikdavri.presentation.photoview.PhotoViewActivity
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.homiladorlikdavri.presentation.questions.model.TypesQuestionScreen
import uz.untec.stubserver.QuestionRec
import uz.untec.stubserver.StubState
import uz.untec.stubserver.UserRec

/** One question: its answers, answering and replying, likes, reports, deletion, sharing, its photo. */
@RunWith(RobolectricTestRunner::class)
class QuestionDetailTest {
    private lateinit var f: ForumServer
    private lateinit var me: UserRec
    private lateinit var other: UserRec
    private val likes get() = LocalDatabase.instanceDatabase.answerLikeDao()

    @Before
    fun start() {
        f = ForumServer()
        me = f.user("onajon")
        other = f.user("dilnoza")
        f.signIn(me)
    }

    @After
    fun stop() = f.stop()

    /**
     * loaded defaults to 1 + q.answer, e.g. 2 for a question with one answer; paged cases pass
     * their own count.
     */
    private fun open(q: QuestionRec, author: UserRec, from: TypesQuestionScreen = TypesQuestionScreen.ALL, loaded: Int = 1 + q.answer): QuestionDetailActivity {
        val dto = QuestionDto(QuestionMinimalDto(q.id, q.text, photoId = q.photoId, date = q.date, answer = q.answer), f.minimal(author), 0)
        val launcher = Robolectric.buildActivity(AppCompatActivity::class.java).get()
        return Robolectric.buildActivity(QuestionDetailActivity::class.java, QuestionDetailActivity.getInstance(launcher, dto, from))
            .setup().get().also { a -> waitFor("the answers") { a.viewModel.listToView.value?.size == loaded } }
    }

    private fun QuestionDetailActivity.answers() = viewModel.listToView.value!!.filterIsInstance<AnswerDto>()

    @Test
    fun answersComeTwentyAPageWithRepliesResolvedAndMyLikesFromTheDevice() {
        val q = f.question(other, "Savol")
        val first = f.answer(q, other, "Eng birinchi javob")
        val middle = (1..19).map { f.answer(q, other, "Javob $it") }
        f.answer(q, other, "Birinchisiga javob", replyTo = first)
        runBlocking { likes.insert(AnswersLike(middle.last().id, q.id)) }

        // 21 answers exist, so the first page gives 20 rows plus the header and a LoadMore item,
        // 22 in all; the newest, the reply, comes first with its target resolved, and only the
        // answer liked in the local database is marked.
        val a = open(q, other, loaded = 22)
        assertEquals(first.id, a.answers().first().replyAnswer?.answer?.id)
        assertEquals(listOf(middle.last().id), a.answers().filter { it.isLiked }.map { it.answer.id })

        // An answer added after the first page must not change the count: 20 + 1 older answer =
        // 21, ending with the oldest.
        f.answer(q, other, "Birinchi sahifadan keyin kelgan javob")
        a.viewModel.loadingMoreAnswers()
        waitFor("the second page") { a.viewModel.listToView.value!!.none { it is LoadMore } }
        assertEquals(21, a.answers().size)
        assertEquals(first.id, a.answers().last().answer.id)
    }

    @Test
    fun anEmptyAnswerIsRefusedAndAReplyNamesTheAnswerItAnswers() {
        val q = f.question(other, "Savol")
        val theirs = f.answer(q, other, "Ularning javobi")
        val a = open(q, other)
        val text = a.findViewById<EditText>(R.id.etAnswer)
        a.findViewById<View>(R.id.ivSendAnswer).performClick()
        // Sending empty text only sets the field's error.
        assertNotNull(text.error)

        // replyToAnswer shows the reply frame; after sending, the frame hides and the stored
        // answer's replyAnswerId names the answer replied to.
        a.viewModel.replyToAnswer(a.answers().single())
        waitFor("the reply frame") { a.findViewById<View>(R.id.llReplyFrame).visibility == View.VISIBLE }
        text.setText("Mening javobim")
        a.findViewById<View>(R.id.ivSendAnswer).performClick()
        waitFor("the answer sent") { a.answers().size == 2 && a.findViewById<View>(R.id.llReplyFrame).visibility == View.GONE }
        assertEquals(theirs.id, f.s.answers.values.single { it.authorId == me.id }.replyAnswerId)
    }

    @Test
    fun aLikeIsSentAndKeptOnTheDeviceAndASecondTapTakesItBack() {
        val q = f.question(other, "Savol")
        val answer = f.answer(q, other, "Javob")
        val a = open(q, other)
        val dto = a.answers().single()
        a.viewModel.liked(dto)
        // dto is updated in place, so the test polls its own reference; the server's likers, the
        // local table and the like count all follow, and a second liked call reverses all three.
        waitFor("the like") { dto.isLiked }
        assertEquals(setOf(me.id), answer.likers)
        assertEquals(listOf(answer.id), runBlocking { likes.getLikedAnswers(q.id) }.map { it.answerId })
        assertEquals(1L, dto.answer.likes)

        a.viewModel.liked(dto)
        waitFor("the unlike") { !dto.isLiked }
        assertTrue(answer.likers.isEmpty())
        assertTrue(runBlocking { likes.getLikedAnswers(q.id) }.isEmpty())
        assertEquals(0L, dto.answer.likes)
    }

    @Test
    fun theReportThatReachesTheLimitBlocksTheQuestionAndClosesIt() {
        val q = f.question(other, "Reklama")
        // Prefills one report short of QUESTION_BLOCK_REPORTS from distinct users, so my report is
        // the one that reaches the limit.
        repeat(StubState.QUESTION_BLOCK_REPORTS - 1) { q.reporters += f.user("arzchi$it").id }
        val a = open(q, other)
        a.viewModel.reportSpam()
        waitFor("the screen closed") { a.isFinishing }
        assertTrue(q.blocked)
        assertEquals(a.getString(R.string.question_blocked), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fromMyListAnAnswerAndThenTheQuestionAreDeleted() {
        val q = f.question(me, "Mening savolim")
        val answer = f.answer(q, me, "O'z javobim")
        // Opened as TypesQuestionScreen.MY, the screen lets me delete my own answer and then the
        // question.
        val a = open(q, me, TypesQuestionScreen.MY)
        a.viewModel.removeAnswer(a.answers().single())
        waitFor("the answer deleted") { answer.id !in f.s.answers && a.answers().isEmpty() }
        a.viewModel.deleteQuestion()
        waitFor("the screen closed") { a.isFinishing }
        assertFalse(q.id in f.s.questions)
    }

    @Test
    fun sharingSendsTheQuestionWithItsAnswers() {
        val q = f.question(other, "Tish og'rig'ida nima qilish mumkin?")
        f.answer(q, me, "Shifokorga boring")
        val a = open(q, other)
        a.viewModel.shareQuestion()
        waitFor("the share intent") { shadowOf(a).peekNextStartedActivity() != null }
        val sent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text must hold the question and its answers numbered from 1, as in "1 - ".
        assertTrue(text, "Tish og'rig'ida nima qilish mumkin?" in text && "1 - Shifokorga boring" in text)
    }

    @Test
    fun theQuestionsPhotoOpensFullScreen() {
        val q = f.question(other, "Rasmli savol", photoId = "rasm-1")
        val a = open(q, other)
        val header = a.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!
        header.itemView.findViewById<View>(R.id.ivQuestonPhoto).performClick()
        // The started intent is fed to a real PhotoViewActivity to check it carries the photo id
        // and shows it in a PhotoView.
        val photo = Robolectric.buildActivity(PhotoViewActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals("rasm-1", photo.intent.getStringExtra(PhotoViewActivity.QUESTION_PHOTO_ID))
        assertTrue(photo.findViewById<View>(R.id.ivPhotoImage) is PhotoView)
    }

    @Test
    fun myAnswerWhosePushComesBeforeTheReplyShowsOnce() {
        val q = f.question(other, "Savol")
        val a = open(q, other)
        val vm = a.viewModel
        // Waits until every answer is loaded and the queue is idle, so the push below is handled
        // against a complete list.
        waitFor("all answers") { vm.fullDownloadAnswers }
        idle()
        vm.sendAnswer("Mening javobim")
        var mine: String? = null
        val until = System.currentTimeMillis() + 10_000
        // Polls the server state for up to 10 seconds, holding its monitor, until my answer
        // exists, so the push can carry its id while the send's own reply may still be pending.
        while (mine == null && System.currentTimeMillis() < until)
            mine = synchronized(f.s) { f.s.answers.values.firstOrNull { it.authorId == me.id }?.id }
        vm.newAnswerPush(NewAnswer(0, mine!!, q.id))
        // Both the send and the queued push must be done; the short sleep and idle let late posts
        // run before checking that my answer appears once and the count is 1.
        waitFor("the reply and the push") { vm.sendingAnswer.value == false && vm.newAnswerResponsesQueue.isEmpty() }
        Thread.sleep(100)
        idle()
        assertEquals(listOf(mine), a.answers().map { it.answer.id })
        assertEquals(1, vm.questionDto.question.answer)
    }
}
