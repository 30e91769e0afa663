/*
 * Mutable payload for adding an article; country defaults to "uz", while photo, type and theme
 * default to null.
 */
package uz.untec.homiladorlikdavri.domain.dto.articles.request

data class AddArticleRequest(
    var articleText: String? = "",
    var country: String = "uz",
    var language: String = "",
    var photoID: String? = null,
    var typeId: String? = null,
    var themeText: String? = null
)
