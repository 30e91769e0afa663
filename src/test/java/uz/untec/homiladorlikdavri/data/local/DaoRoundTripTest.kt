/*
 * Builds an in-memory HomiladorlikDavriDatabase with Room and checks that the hotline,
 * question-count, answer-like and article DAOs write and read back as expected. Each test gets its
 * own database from the field initializer, and it is closed afterwards, so no rows carry from one
 * test to another. The DAO calls run inside runBlocking.
 */
package uz.untec.homiladorlikdavri.data.local

import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uz.untec.homiladorlikdavri.data.local.entity.AnswersLike
import uz.untec.homiladorlikdavri.data.local.entity.Article
import uz.untec.homiladorlikdavri.data.local.entity.HotlineLocal
import uz.untec.homiladorlikdavri.data.local.entity.QuestionCount
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleMinimalDto
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline

/** The DAOs through HomiladorlikDavriDatabase_Impl, as Room builds it, on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner::class)
class DaoRoundTripTest {
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), HomiladorlikDavriDatabase::class.java).build()

    @After
    fun close() = db.close()

    @Test
    fun hotlinesRoundTripAndReplaceById() = runBlocking {
        val dao = db.hotlineDao()
        dao.insertAll(listOf(HotlineLocal("1", "uz", "d1", "uz", "1003", null, "Ambulance"), HotlineLocal("2", "uz", "d2", "ru", "1050", "1051", "Help")))
        // Inserting id 2 again replaces the earlier row instead of adding a second one.
        dao.insert(HotlineLocal("2", "uz", "d3", "ru", "1060", "1061", "Trust line"))
        // Rows read back as Hotline, whose constructor takes the same values in a different order;
        // sorting by id keeps the comparison independent of query order.
        assertEquals(
            listOf(Hotline("uz", "d1", "1", "uz", "1003", null, "Ambulance"), Hotline("uz", "d3", "2", "ru", "1060", "1061", "Trust line")),
            dao.getAll().sortedBy { it.id })
        dao.clearAll()
        assertTrue(dao.getAll().isEmpty())
    }

    @Test
    fun questionCountKeepsLatestCountPerQuestion() = runBlocking {
        val dao = db.questionCountDao()
        dao.insert(QuestionCount("q1", 3))
        // The second count for q1 replaces 3 with 5.
        dao.insert(QuestionCount("q1", 5))
        dao.insert(QuestionCount("q2", 0))
        assertEquals(5, dao.getCountNew("q1"))
        assertEquals(0, dao.getCountNew("q2"))
        // An unknown question gives null, so it stays distinct from the stored 0 for q2.
        assertNull(dao.getCountNew("q3"))
        assertEquals(listOf(QuestionCount("q1", 5), QuestionCount("q2", 0)), dao.loadAll().sortedBy { it.questionId })
        dao.clearAll()
        assertTrue(dao.loadAll().isEmpty())
    }

    @Test
    fun likesAreKeptPerQuestionAndArticlesReadBackAsDtos() = runBlocking {
        val likes = db.answerLikeDao()
        likes.insert(AnswersLike("a1", "q1"))
        likes.insert(AnswersLike("a2", "q1"))
        likes.insert(AnswersLike("a3", "q2"))
        // delete takes the answer id; after a1 is removed, getLikedAnswers for q1 leaves out q2's
        // like.
        likes.delete("a1")
        assertEquals(listOf(AnswersLike("a2", "q1")), likes.getLikedAnswers("q1"))

        val articles = db.articleDao()
        articles.insertAll(listOf(Article("x", 7, "text", 2, 9, null, "t.jpg", null)))
        // Article rows come back as ArticleMinimalDto with the same field values.
        assertEquals(listOf(ArticleMinimalDto("x", 7, "text", 2, 9, null, "t.jpg", null)), articles.getAll())
        articles.clearAll()
        assertTrue(articles.getAll().isEmpty())
    }
}
