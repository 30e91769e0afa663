/*
 * Pairs a UserInfoDto with a password string that has a default value.
 */
package uz.untec.homiladorlikdavri.domain.dto.users

data class UserLoginDto(
    val user:UserInfoDto,
    val password:String = ""
)
