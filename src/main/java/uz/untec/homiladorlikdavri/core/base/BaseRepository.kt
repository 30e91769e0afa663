/*
 * Turns Retrofit calls into Resource results for subclass repositories; getResult returns success
 * only for a successful response with a non-null body, and error text otherwise.
 */
package uz.untec.homiladorlikdavri.core.base

import retrofit2.Response
import uz.untec.homiladorlikdavri.domain.Resource

abstract class BaseRepository {
    protected suspend fun <T> getResult(call: suspend () -> Response<T>): Resource<T> {
        return try {
            val response = call()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    return Resource.success(body)
                }
            }
            // Also reached by a successful response whose body is null, so a 204 yields an error
            // built from " 204 " plus the message.
            return error(" ${response.code()} ${response.message()}")
        } catch (e: Exception) {
            // A thrown exception's message is used, or its toString when the message is null.
            error(e.message ?: e.toString())
        }
    }

    private fun <T> error(message: String): Resource<T> {
        return Resource.error("Network call has failed for a following reason: $message")
    }
}
