/*
 * Implements RatingInteractor by passing each call unchanged to a UsersRepositoryImpl. That
 * repository is created lazily on first use and reused afterwards. Each method suspends for as
 * long as its repository call does.
 */
package uz.untec.homiladorlikdavri.presentation.rating

import uz.untec.homiladorlikdavri.data.repository.UsersRepository
import uz.untec.homiladorlikdavri.data.repository.UsersRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.users.UserMinimalDto

class RatingInteractorImpl : RatingInteractor {

    val userRepository : UsersRepository by lazy { UsersRepositoryImpl() }


    override suspend fun getRatingUsers(): List<UserMinimalDto> {
        return userRepository.getRatingUsers()
    }

    override suspend fun getMonthRatingUsers(): List<UserMinimalDto> {
        return userRepository.getMonthRatingUsers()
    }


}
