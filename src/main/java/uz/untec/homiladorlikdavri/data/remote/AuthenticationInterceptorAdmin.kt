/*
 * Adds Basic credentials from the stored admin id and password to every request it intercepts.
 * Unlike the user interceptor, it has no "auth_ignore" opt-out.
 */
package uz.untec.homiladorlikdavri.data.remote

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response
import uz.untec.homiladorlikdavri.data.local.pref.Preferences

class AuthenticationInterceptorAdmin : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val id = Preferences.myUserIdADMIN
        val passwd = Preferences.passwordADMIN

        // If either admin value is empty, the request proceeds without an Authorization header.
        val requestNew = if (id != "" && passwd != "") {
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
