package uz.untec.homiladorlikdavri.util

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object NetworkServerAvailable {
    private const val TIME_OUT_MS = 5000

    /**
     * Blocking: true when the server at [url] answers at all (any HTTP status), false when it
     * can't be reached within the time-out. Call it off the main thread.
     */
    fun hasServerConnected(url: String): Boolean {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = TIME_OUT_MS
            connection.readTimeout = TIME_OUT_MS
            connection.requestMethod = "HEAD"
            try {
                connection.responseCode
            } finally {
                connection.disconnect()
            }
            true
        } catch (e: IOException) {
            false
        }
    }
}
