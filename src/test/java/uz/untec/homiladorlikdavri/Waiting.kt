package uz.untec.homiladorlikdavri

import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper (and its clock) until the condition holds; the app's work runs on IO threads. */
fun waitFor(what: String, tries: Int = 400, condition: () -> Boolean) {
    repeat(tries) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out: $what")
}

/** Runs the main looper through half a second of its clock. */
fun idle() = ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
