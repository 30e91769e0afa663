/*
 * Adds HTTP Basic credentials from the stored user id and password to each request passing through
 * OkHttp. A request with an "auth_ignore" header, or any request made while either stored value is
 * empty, goes out unchanged.
 */
package uz.untec.homiladorlikdavri.data.remote

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response
import uz.untec.homiladorlikdavri.data.local.pref.Preferences

class AuthenticationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val id = Preferences.myUserId
        val passwd = Preferences.password

        // Requests marked with "auth_ignore" are sent without credentials
        val requestNew = if (chain.request().header("auth_ignore")
            == null && id != "" && passwd != ""
        ) {
            // Credentials.basic builds the "Basic " header value from id and password; addHeader
            // appends it to the request's existing headers.
            chain.request().newBuilder()
                .addHeader("Authorization", Credentials.basic(id,
                    passwd))
                .build()
        } else {
            chain.request()
        }
        return chain.proceed(requestNew)
    }
}
