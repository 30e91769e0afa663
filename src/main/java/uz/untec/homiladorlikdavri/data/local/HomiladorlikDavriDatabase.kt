package uz.untec.homiladorlikdavri.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import uz.untec.homiladorlikdavri.data.local.dao.AnswerLikeDao
import uz.untec.homiladorlikdavri.data.local.dao.ArticleDao
import uz.untec.homiladorlikdavri.data.local.dao.HotlineDao
import uz.untec.homiladorlikdavri.data.local.dao.QuestionCountDao
import uz.untec.homiladorlikdavri.data.local.dao.WeekInfoDao
import uz.untec.homiladorlikdavri.data.local.entity.AnswersLike
import uz.untec.homiladorlikdavri.data.local.entity.Article
import uz.untec.homiladorlikdavri.data.local.entity.HotlineLocal
import uz.untec.homiladorlikdavri.data.local.entity.QuestionCount
import uz.untec.homiladorlikdavri.data.local.entity.WeekInfo

/**
 * The app's local database. Room builds it through HomiladorlikDavriDatabase_Impl, which is
 * checked in beside this class in Room's generated form, as are the DAOs' *_Impl classes.
 */
@Database(
    entities = [WeekInfo::class, Article::class, QuestionCount::class, AnswersLike::class, HotlineLocal::class],
    version = 1,
    exportSchema = false
)
abstract class HomiladorlikDavriDatabase : RoomDatabase() {
    abstract fun weekInfoDao(): WeekInfoDao
    abstract fun articleDao(): ArticleDao
    abstract fun questionCountDao(): QuestionCountDao
    abstract fun answerLikeDao(): AnswerLikeDao
    abstract fun hotlineDao(): HotlineDao
}
