/*
 * Pairs comment data with a non-null user; both properties are read-only.
 */
package uz.untec.homiladorlikdavri.domain.dto.articles

import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

data class CommentDto(
    val comment: CommentMinimalDto,
    val user: UserMinimalDto
)
