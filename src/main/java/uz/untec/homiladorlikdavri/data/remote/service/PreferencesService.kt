/*
 * Declares two Retrofit calls for the gender preference: reading the vote result and casting a
 * vote, both sent with the auth_ignore header. get() prepares the shared AppServiceGenerator state
 * as the sibling factories do. Both calls return Response, so an HTTP error does not throw, and
 * body() is null on failure.
 */
package uz.untec.homiladorlikdavri.data.remote.service

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.domain.dto.preferences.GenterVoteResponse

interface PreferencesService {

    companion object {
        fun get(): PreferencesService {
            // Drop the cached Retrofit instance when it was built for another base URL
            if (AppServiceGenerator.endpoint != ServerAddress.rest) {
                AppServiceGenerator.retrofit = null
            }
            AppServiceGenerator.endpoint = ServerAddress.rest
            return AppServiceGenerator.getRetrofitInstance().create(PreferencesService::class.java)
        }
    }

    @GET("preference/gender")
    @Headers("auth_ignore: true")
    suspend fun getGenderYesNo(): Response<GenterVoteResponse>

    /**
     * The Int goes into the path, so voting 1 calls preference/gender/vote/1.
     */
    @GET("preference/gender/vote/{value}")
    @Headers("auth_ignore: true")
    suspend fun voteGender(@Path(value = "value") value: Int): Response<Void>
}
