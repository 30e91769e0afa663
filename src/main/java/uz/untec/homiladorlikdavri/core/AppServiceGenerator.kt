/*
 * Builds Retrofit service proxies over two lazily cached Retrofit instances: one for the regular
 * authenticated client and one for the admin client. Each instance uses its own OkHttp client with
 * an authentication interceptor, a logging interceptor and shared timeouts. Every create function
 * writes the shared endpoint field before a getter reads it. The regular instance is dropped when
 * createService gets a new endpoint. The admin instance is rebuilt when its base URL differs from
 * endpoint. createUnauthService builds a fresh Retrofit on each call and caches nothing.
 */
package uz.untec.homiladorlikdavri.core

import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import uz.untec.homiladorlikdavri.data.remote.AuthenticationInterceptor
import uz.untec.homiladorlikdavri.data.remote.AuthenticationInterceptorAdmin

object AppServiceGenerator {
    var retrofit: Retrofit? = null
    var adminRetrofit: Retrofit? = null
    /**
     * Seconds, used for the read, connect and write timeouts of both clients.
     */
    const val TIME_OUT: Long = 30

    /**
     * Last base URL passed to any create function; both getters build from it, so it must be set
     * before they run.
     */
    var endpoint: String = ""

    inline fun <reified S> createService(endpoint: String): S {
        // A different endpoint needs a freshly built Retrofit instance
        if (this.endpoint != endpoint) retrofit = null

        this.endpoint = endpoint

        return getRetrofitInstance().create(S::class.java)
    }

    inline fun <reified S> createAdminService(endpoint: String): S {
        this.endpoint = endpoint

        return getRetrofitInstanceForAdmin().create(S::class.java)
    }

    inline fun <reified S> createUnauthService(endpoint: String): S {
        this.endpoint = endpoint

        // A client without an authentication interceptor, so no credentials go with these calls.
        return Retrofit.Builder()
            .baseUrl(endpoint)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(S::class.java)
    }

    fun getRetrofitInstance(): Retrofit {
        // Only null is checked here, so a new endpoint takes effect only after createService has
        // cleared the cache.
        if (retrofit == null) {
            val moshi = Moshi.Builder().build()

            val builder =
                Retrofit.Builder()
                    .baseUrl(endpoint)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .client(buildClient())

            retrofit = builder.build()
        }

        return retrofit!!
    }


    /**
     * Built again whenever endpoint no longer matches the cached instance's base URL.
     */
    fun getRetrofitInstanceForAdmin(): Retrofit {
        // A null cache compares unequal, so the first call also builds; HttpUrl.get throws
        // IllegalArgumentException for a malformed endpoint.
        if (adminRetrofit?.baseUrl() != HttpUrl.get(endpoint)) {
            val builder =
                Retrofit.Builder()
                    .baseUrl(endpoint)
                    .addConverterFactory(MoshiConverterFactory.create())
                    .client(buildClientForAdmin())

            adminRetrofit = builder.build()
        }

        return adminRetrofit!!
    }

    private fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            retryOnConnectionFailure(true)
            addInterceptor(AuthenticationInterceptor())
            // Application interceptors run in the order added, so logging sees each request after
            // the authentication interceptor has handled it.
            addInterceptor(loggingInterceptor())
            readTimeout(TIME_OUT, TimeUnit.SECONDS)
            connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            writeTimeout(TIME_OUT, TimeUnit.SECONDS)
        }.build()
    }

    private fun buildClientForAdmin(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            retryOnConnectionFailure(true)
            addInterceptor(AuthenticationInterceptorAdmin())
            addInterceptor(loggingInterceptor())
            readTimeout(TIME_OUT, TimeUnit.SECONDS)
            connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            writeTimeout(TIME_OUT, TimeUnit.SECONDS)
        }.build()
    }


    private fun loggingInterceptor(): Interceptor {
        val logging = HttpLoggingInterceptor()

        // With NONE, nothing is logged even though the interceptor stays in both chains.
        logging.level = HttpLoggingInterceptor.Level.NONE
        return logging
    }
}
