package uz.untec.homiladorlikdavri.util

import java.io.IOException
import kotlinx.coroutines.delay

/**
 * Runs [block]; when it fails with an IOException (no connection, time-out) it is tried again
 * after a growing pause, up to [times] tries in all. The last try's failure reaches the caller;
 * other exceptions are not retried.
 */
suspend fun <T> retryIO(
    times: Int = 3,
    initialDelay: Long = 500,
    maxDelay: Long = 2000,
    factor: Double = 2.0,
    block: suspend () -> T
): T {
    var currentDelay = initialDelay
    repeat(times - 1) {
        try {
            return block()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        delay(currentDelay)
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
    }
    return block()
}
