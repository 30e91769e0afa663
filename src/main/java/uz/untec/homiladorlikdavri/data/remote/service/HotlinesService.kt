/*
 * Declares one Retrofit call that loads the Hotline list for a language, sent as a POST with no
 * body and with the auth_ignore header. Before creating the proxy, get() runs the same
 * reset-then-set sequence on AppServiceGenerator as the sibling factories.
 */
package uz.untec.homiladorlikdavri.data.remote.service

import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import uz.untec.homiladorlikdavri.core.AppServiceGenerator
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline

interface HotlinesService {

    companion object {
        fun get(): HotlinesService {
            // Drop the cached Retrofit instance when it was built for another base URL
            if (AppServiceGenerator.endpoint != ServerAddress.rest) {
                AppServiceGenerator.retrofit = null
            }
            AppServiceGenerator.endpoint = ServerAddress.rest
            return AppServiceGenerator.getRetrofitInstance().create(HotlinesService::class.java)
        }
    }

    /**
     * Calling with no argument uses Preferences.language as read at call time.
     */
    @POST("hotlines/list/{lang}")
    @Headers("auth_ignore: true")
    suspend fun getHotlines(
        @Path(value = "lang") lang: String = Preferences.language
    ): List<Hotline>
}
