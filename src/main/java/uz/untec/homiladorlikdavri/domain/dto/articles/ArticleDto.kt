/*
 * Pairs minimal article data with a user that may be null and has no default.
 */
package uz.untec.homiladorlikdavri.domain.dto.articles

import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

data class ArticleDto(
    var article: ArticleMinimalDto,
    var user: UserMinimalDto?
)
