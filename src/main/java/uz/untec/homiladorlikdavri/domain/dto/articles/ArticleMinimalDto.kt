/*
 * Flat, mutable article record where every field has a default, so it can be built with no
 * arguments.
 */
package uz.untec.homiladorlikdavri.domain.dto.articles

data class ArticleMinimalDto(
    var id: String = "",
    var date: Long = 0,
    var articleText: String = "",
    var comments: Int = 0,
    var views: Int = 0,
    var photoID: String? = null,
    var thumbnail: String? = null,
    var themeText: String? = null
)
