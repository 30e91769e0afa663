package uz.untec.homiladorlikdavri.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached article row: the fields of ArticleMinimalDto, keyed by the article id.
 */
@Entity(tableName = "article")
data class Article(
    @PrimaryKey var id: String = "",
    var date: Long = 0,
    var articleText: String = "",
    var comments: Int = 0,
    var views: Int = 0,
    var photoID: String? = null,
    var thumbnail: String? = null,
    var themeText: String? = null
)
