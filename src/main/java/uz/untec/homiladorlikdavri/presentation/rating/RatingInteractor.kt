/*
 * Declares two suspend lookups of rated users: all-time and monthly.
 */
package uz.untec.homiladorlikdavri.presentation.rating

import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

interface RatingInteractor {

    suspend fun getRatingUsers(): List<UserMinimalDto>
    suspend fun getMonthRatingUsers(): List<UserMinimalDto>
}
