/*
 * Declares a single Retrofit call that fetches the HospitalLocation list for a language, sent with
 * the auth_ignore header. get() clears the shared cached Retrofit instance if the endpoint was
 * changed elsewhere, then sets the endpoint to ServerAddress.rest and creates the proxy.
 */
package uz.untec.homiladorlikdavri.data.remote.service

import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.HospitalLocation

interface HospitalLocationsService {

    companion object {
        fun get(): HospitalLocationsService {
            // Drop the cached Retrofit instance when it was built for another base URL
            if (AppServiceGenerator.endpoint != ServerAddress.rest) {
                AppServiceGenerator.retrofit = null
            }
            AppServiceGenerator.endpoint = ServerAddress.rest
            return AppServiceGenerator.getRetrofitInstance()
                .create(HospitalLocationsService::class.java)
        }
    }

    /**
     * The language defaults to Preferences.language, evaluated at each call, and is sent in the
     * path with no request body.
     */
    @POST("roddomlar/list/{language}")
    @Headers("auth_ignore: true")
    suspend fun getHospitalLocations(
        @Path(value = "language") language: String = Preferences.language
    ): List<HospitalLocation>
}
