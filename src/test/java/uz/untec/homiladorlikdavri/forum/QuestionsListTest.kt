/*
 * Drives the forum's questions tab in Robolectric against a ForumServer with two users, one of
 * them signed in as the viewer. Each test seeds questions and answers on the server and opens a
 * QuestionsContainerFragment in a bare activity through openQuestions. It then waits until the
 * container's three list pages are attached and checks their adapters, binds rows by hand or
 * clicks views. The server is created before each test and stopped after it, so no question
 * carries over from one case to the next.
 */
package uz.untec.homiladorlikdavri.forum

import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.entity.QuestionCount
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.questions.QuestionDto
import uz.untec.homiladorlikdavri.idle
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.presentation.newquestion.NewQuestionActivity
import uz.untec.homiladorlikdavri.presentation.questions.QuestionsContainerFragment
import uz.untec.homiladorlikdavri.presentation.questions.adapter.QuestionAdapter
import uz.untec.homiladorlikdavri.presentation.questions.allquestions.AllQuestionsListFragment
import uz.untec.homiladorlikdavri.presentation.questions.myquestions.MyQuestionsListFragment
import uz.untec.homiladorlikdavri.presentation.questions.participantquestions.ParticipantQuestionsListFragment
import uz.untec.stubserver.UserRec

/** The questions tab: all questions, mine, the ones I answered, and the blocked user's warning. */
@RunWith(RobolectricTestRunner::class)
class QuestionsListTest {
    private lateinit var f: ForumServer
    private lateinit var me: UserRec
    private lateinit var other: UserRec

    @Before
    fun start() {
        f = ForumServer()
        me = f.user("onajon")
        other = f.user("dilnoza")
    }

    /**
     * Stops the server started in start(), so the next test begins with an empty forum.
     */
    @After
    fun stop() = f.stop()

    /**
     * Signs the viewer in before the fragment exists, then adds it with commitNow so its view is
     * there when this returns; callers still wait for the three child pages before looking them
     * up.
     */
    private fun openQuestions(): QuestionsContainerFragment {
        f.signIn(me)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return QuestionsContainerFragment().also {
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
        }
    }

    /**
     * single() throws unless exactly one attached page has type T, which is why the tests first
     * wait for all three child fragments.
     */
    private inline fun <reified T> QuestionsContainerFragment.page(): T =
        childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Keeps only question rows, so an adapter item that is not a QuestionDto is not counted as a
     * question.
     */
    private fun ids(adapter: QuestionAdapter) = adapter.list.filterIsInstance<QuestionDto>().map { it.question.id }

    @Test
    fun allQuestionsComeTenAPageFromTheFirstPagesDateWithTheNewAnswersBadge() {
        // Twelve questions by the other user; the list runs newest first, so the last one created
        // is row 0 and gets the three answers.
        val questions = (1..12).map { f.question(other, "Savol $it") }
        repeat(3) { f.answer(questions.last(), me, "Javob $it") }
        // A stored count of 1 for the newest question, against its 3 answers, should show on its
        // row as +2.
        runBlocking { LocalDatabase.instanceDatabase.questionCountDao().insert(QuestionCount(questions.last().id, 1)) }

        val all = openQuestions().let { c -> waitFor("the lists") { c.childFragmentManager.fragments.size == 3 }; c.page<AllQuestionsListFragment>() }
        // 11 items are the ten newest questions, 12 down to 3, plus one item that is not a
        // question and that ids drops.
        waitFor("the first page") { all.adapter.itemCount == 11 }
        assertEquals(questions.reversed().take(10).map { it.id }, ids(all.adapter))
        val rv = all.requireView().findViewById<RecyclerView>(R.id.rvQuestions)
        // Binds a view-type-1 holder to position 0, the newest question, so its badge is 3 answers
        // minus the stored 1.
        val row = all.adapter.createViewHolder(rv, 1).also { all.adapter.bindViewHolder(it, 0) }
        assertEquals("+2", row.itemView.findViewById<TextView>(R.id.tvNewAnswers).text.toString())

        // This question is asked after the first page loaded; the second page, counted from the
        // first page's date, must leave it out.
        f.question(other, "Birinchi sahifadan keyin berilgan savol")
        all.viewModel.loadMore()
        // 12 items are the ten questions plus the two oldest; the extra item is gone and the later
        // question is absent.
        waitFor("the second page") { all.adapter.itemCount == 12 }
        assertEquals(questions.reversed().map { it.id }, ids(all.adapter))
    }

    @Test
    fun myQuestionsAndTheOnesIAnsweredHaveTheirTabsAndTheButtonAsks() {
        // One question by the viewer, one by the other user that the viewer answers, and one the
        // viewer has no part in, which neither tab may list.
        val mine = f.question(me, "Mening savolim")
        val answered = f.question(other, "Men javob bergan savol")
        f.answer(answered, me, "Mening javobim")
        f.question(other, "Boshqa savol")

        val container = openQuestions()
        waitFor("the lists") { container.childFragmentManager.fragments.size == 3 }
        val pager = container.requireView().findViewById<ViewPager2>(R.id.vpContainer)
        // Page 1 of the pager lists the viewer's own questions, page 2 the ones the viewer
        // answered.
        pager.currentItem = 1
        val my = container.page<MyQuestionsListFragment>()
        waitFor("my questions") { my.adapter.itemCount == 1 }
        assertEquals(listOf(mine.id), ids(my.adapter))
        pager.currentItem = 2
        val participant = container.page<ParticipantQuestionsListFragment>()
        waitFor("questions I answered") { participant.adapter.itemCount == 1 }
        assertEquals(listOf(answered.id), ids(participant.adapter))

        // The add button starts NewQuestionActivity, checked through the intent the activity
        // recorded.
        container.requireView().findViewById<android.view.View>(R.id.btnAddQuestion).performClick()
        assertEquals(NewQuestionActivity::class.java.name,
            shadowOf(container.requireActivity()).nextStartedActivity.component?.className)
    }

    @Test
    fun aBlockedUserSeesTheWarningInsteadOfTheLists() {
        // Set before the fragment opens, so it shows the warning dialog and the tabs list gets no
        // adapter.
        Preferences.iamBlocked = true
        val container = openQuestions()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(container.getString(R.string.not_acsess), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(container.requireView().findViewById<RecyclerView>(R.id.rvTabs).adapter)
    }

    @Test
    fun aRowBoundAgainToAnAuthorWithoutAvatarKeepsTheDefaultOne() {
        // Only the other user has an avatar; her question is older, so it sits at position 1 and
        // the viewer's at position 0.
        f.avatar(other)
        f.question(other, "Rasmli muallifning savoli")
        f.question(me, "Rasmsiz muallifning savoli")
        val all = openQuestions().let { c -> waitFor("the lists") { c.childFragmentManager.fragments.size == 3 }; c.page<AllQuestionsListFragment>() }
        waitFor("the questions") { all.adapter.itemCount == 2 }
        val rv = all.requireView().findViewById<RecyclerView>(R.id.rvQuestions)
        val avatar = { row: RecyclerView.ViewHolder -> shadowOf(row.itemView.findViewById<ImageView>(R.id.ivAvatar).drawable).createdFromResId }
        // This row first binds her question, which starts her avatar load, and is then rebound to
        // the viewer's question before that load can finish.
        val row = all.adapter.createViewHolder(rv, 1).also { all.adapter.bindViewHolder(it, 1); all.adapter.bindViewHolder(it, 0) }
        val hers = all.adapter.createViewHolder(rv, 1).also { all.adapter.bindViewHolder(it, 1) }
        // A second row bound to her question shows when her avatar has arrived; idle then lets
        // pending work settle before the rebound row must still show the default drawable.
        waitFor("her avatar") { avatar(hers) != R.drawable.ic_user_avatar }
        idle()
        assertEquals(R.drawable.ic_user_avatar, avatar(row))
    }
}
