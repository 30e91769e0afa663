/*
 * Tests the article list and the article detail screen against a ForumServer and the local Room
 * cache. The list first shows cached articles, then pages of six server articles in the user's
 * language, followed by a LoadMore footer while more may follow. Each page replaces the cache. The
 * detail screen shows the article as its first row followed by its comments. For a signed-in user
 * it counts a view and offers a comment bar and sharing; for a guest it offers neither. The
 * article helper stores records straight into the server, and openFirst opens the detail screen by
 * clicking the list's first row.
 */
package uz.untec.homiladorlikdavri.articles

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.entity.Article
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleDto
import uz.untec.homiladorlikdavri.domain.dto.articles.CommentDto
import uz.untec.homiladorlikdavri.forum.ForumServer
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.presentation.articledetails.ArticleDetailActivity
import uz.untec.homiladorlikdavri.presentation.dailyarticles.ArticleActivity
import uz.untec.homiladorlikdavri.presentation.dailyarticles.ArticleViewModel
import uz.untec.homiladorlikdavri.presentation.questions.adapter.LoadMore
import uz.untec.stubserver.ArticleRec
import uz.untec.stubserver.CommentRec

/** Reading the daily articles and one article with its comments. */
@RunWith(RobolectricTestRunner::class)
class ArticlesTest {
    private lateinit var f: ForumServer

    @Before
    fun start() {
        f = ForumServer()
    }

    @After
    fun stop() = f.stop()

    /**
     * The body is the theme followed by " haqida matn", which the share check relies on; lang
     * picks which user language sees the article.
     */
    private fun article(theme: String, lang: String = "uz") =
        ArticleRec(f.s.newId(), "admin", f.s.now(), "$theme haqida matn", "uz", lang, null, "all", theme)
            .also { f.s.articles[it.id] = it }

    /**
     * orEmpty makes the list empty until the first load has set the value.
     */
    private fun articles(a: ArticleActivity) = a.viewModel.listToDraw.value.orEmpty()

    /** The list of articles, then the first one opened from it. */
    private fun openFirst(): ArticleDetailActivity {
        val list = Robolectric.buildActivity(ArticleActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rvArticles)
        // Both the data and the laid-out row are awaited, since the click needs a view holder at
        // position 0.
        waitFor("the article") { articles(list).isNotEmpty() && rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return Robolectric.buildActivity(ArticleDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    @Test
    fun theCacheShowsFirstThenSixNewestOfTheLanguageThenTheNextPage() {
        // With no server articles yet, a new ViewModel must show only this cached row.
        runBlocking { LocalDatabase.instanceDatabase.articleDao().insertAll(listOf(Article("cached", 1, "Eski maqola"))) }
        val cached = ArticleViewModel()
        waitFor("the cache") { cached.listToDraw.value != null }
        assertEquals(listOf("cached"), cached.listToDraw.value!!.map { (it as ArticleDto).article.id })

        val uz = (1..7).map { article("Maqola $it") }
        article("Статья", "ru")
        val a = Robolectric.buildActivity(ArticleActivity::class.java).setup().get()
        // Seven items are six articles plus the footer; the "ru" article is left out.
        waitFor("the first page") { articles(a).size == 7 }
        // Articles were created oldest first, so the page is Maqola 7 down to Maqola 2.
        assertEquals(uz.reversed().take(6).map { it.id }, articles(a).filterIsInstance<ArticleDto>().map { it.article.id })
        assertTrue(articles(a).last() is LoadMore)
        // The newest article's date is remembered as lastArticleDate.
        assertEquals(uz.last().date, Preferences.lastArticleDate)
        val stored = runBlocking { LocalDatabase.instanceDatabase.articleDao().getAll() }
        // The cache now holds exactly the six fetched articles (Maqola 2 to 7), so the "cached"
        // row has been replaced.
        assertEquals(uz.drop(1).map { it.id }.toSet(), stored.map { it.id }.toSet())

        a.findViewById<RecyclerView>(R.id.rvArticles).scrollToPosition(6)
        // Only Maqola 1 remains, so the list becomes six plus one article, and a short page drops
        // the footer.
        waitFor("the next page") { articles(a).size == 7 && articles(a).none { it is LoadMore } }
        assertEquals(uz[0].id, (articles(a).last() as ArticleDto).article.id)
    }

    @Test
    fun anArticleShowsItsCommentsTakesOneFromAUserAndShares() {
        val writer = f.user("kitobxon")
        val me = f.user("onajon")
        f.signIn(me)
        val art = article("Vitaminlar")
        // The comment count is increased along with the stored comment, so the article record
        // agrees with its comments.
        CommentRec(f.s.newId(), art.id, writer.id, "Foydali ekan", f.s.now()).also { f.s.comments[it.id] = it; art.comments++ }

        val a = openFirst()
        val vm = a.viewModel
        // Two rows are the article header and its single comment.
        waitFor("the comments") { vm.listToView.value!!.size == 2 }
        assertEquals("Foydali ekan", (vm.listToView.value!![1] as CommentDto).comment.bodyComment)
        // Opening the article as a signed-in user raises its view count from 0 to 1.
        assertEquals(1, art.views)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llBottomSenderFrame).visibility)

        a.findViewById<EditText>(R.id.etComment).setText("  Rahmat!  ")
        a.findViewById<View>(R.id.ivSendComment).performClick()
        waitFor("my comment") { vm.listToView.value!!.size == 3 }
        // The comment is stored trimmed, as "Rahmat!".
        assertEquals(listOf("Rahmat!"), f.s.comments.values.filter { it.authorId == me.id }.map { it.body })

        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the header") { rv.findViewHolderForAdapterPosition(0) != null }
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivShare).performClick()
        waitFor("the share") { shadowOf(a).peekNextStartedActivity() != null }
        val share = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text begins with the theme, a blank line and then the body.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Vitaminlar\n\nVitaminlar haqida matn"))
    }

    @Test
    fun aGuestReadsAnArticleWithoutCommentsOrTheCommentBar() {
        val art = article("Uyqu")
        val a = openFirst()
        // A guest sees the article alone, with no comment rows, and its view count stays 0.
        assertEquals(View.GONE, a.findViewById<View>(R.id.llBottomSenderFrame).visibility)
        assertEquals(listOf(art.id), a.viewModel.listToView.value!!.map { (it as ArticleDto).article.id })
        assertEquals(0, art.views)
    }

    @Test
    fun aFooterBoundAgainWhileItsPageLoadsAsksForThatPageOnce() {
        // 18 articles fill three pages of six.
        val all = (1..18).map { article("Maqola $it") }
        val a = Robolectric.buildActivity(ArticleActivity::class.java).setup().get()
        waitFor("the first page") { articles(a).size == 7 }
        // A holder of view type 2 is created directly, so it can be bound at the footer's position
        // as often as the test likes.
        val footer = a.adapter.createViewHolder(a.findViewById(R.id.rvArticles), 2)
        // Binding the first page's footer (position 6) twice must ask for page two only once: 12
        // articles plus the footer gives 13, and the order check below would catch a repeated
        // page.
        repeat(2) { a.adapter.bindViewHolder(footer, 6) }
        waitFor("the second page") { articles(a).size == 13 }
        a.adapter.bindViewHolder(footer, 12)
        // Page three is full, so the footer stays: 18 articles plus it make 19.
        waitFor("the third page") { articles(a).size == 19 }
        assertEquals(all.reversed().map { it.id }, articles(a).filterIsInstance<ArticleDto>().map { it.article.id })
    }
}
