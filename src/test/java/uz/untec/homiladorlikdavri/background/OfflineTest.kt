/*
 * Checks how HomiladorlikDavriApplication.goOffline follows connectivity changes when the app
 * talks to a StubServer set through the "homila.server" system property. The network helper sets
 * Robolectric's active network, broadcasts CONNECTIVITY_ACTION, waits for the application's
 * network-check job and returns the resulting flag. Losing the network sets the flag at once, but
 * a network with the server down still counts as offline.
 */
package uz.untec.homiladorlikdavri.background

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.presentation.HomiladorlikDavriApplication
import uz.untec.stubserver.StubServer

/** Losing the network counts at once; getting it back counts only once the server answers. */
@RunWith(RobolectricTestRunner::class)
class OfflineTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)

    private fun network(info: NetworkInfo?): Boolean? {
        shadowOf(connectivity).setActiveNetworkInfo(info)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
        // The first idle lets the broadcast start the check job, the join waits for it, and the
        // second idle runs any main-looper work it left before the flag is read.
        runBlocking { HomiladorlikDavriApplication.checkNetworkConnectionJob?.join() }
        ShadowLooper.idleMainLooper()
        return HomiladorlikDavriApplication.goOffline.value
    }

    @Test
    fun backOnlineOnlyWhenTheServerAnswers() {
        // Robolectric's default active network is kept so it can be restored later.
        val wifi = connectivity.activeNetworkInfo
        val server = StubServer().start()
        // The port is kept so the restarted server answers at the URL already stored in the
        // property.
        val port = server.port
        System.setProperty("homila.server", server.url)
        try {
            server.stop()
            assertEquals(true, network(null))
            assertEquals(true, network(wifi)) // the server is down
            server.start(port)
            assertEquals(false, network(wifi))
        } finally {
            server.stop()
            System.clearProperty("homila.server")
        }
    }
}
