/*
 * Declares the article cache queries: empty the table, insert rows that replace any with the same
 * id, and read every row back as ArticleMinimalDto.
 */
package uz.untec.homiladorlikdavri.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import uz.untec.homiladorlikdavri.data.local.entity.Article
import uz.untec.homiladorlikdavri.domain.dto.articles.ArticleMinimalDto

@Dao
interface ArticleDao {
    @Query("DELETE FROM article")
    suspend fun clearAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(articles: List<Article>)

    @Query("SELECT * FROM article")
    suspend fun getAll(): List<ArticleMinimalDto>
}
