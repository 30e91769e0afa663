/*
 * Exercises the maternity hospital screens and the hotline list against a StubServer whose url
 * goes into the homila.server system property. The hospital tests grant location permissions and
 * feed a last known GPS position to the activity's own LocationManager shadow. They then follow
 * the list, its detail dialog, the dial and route intents and the map tab's markers. The hotline
 * tests compare what the screen shows with what the local hotline table holds, once with the
 * server reachable and once with it stopped. Each test gets a new server and an emptied hotline
 * table, and the property is cleared afterwards.
 */
package uz.untec.homiladorlikdavri.presentation.hospitals

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.waitFor
import uz.untec.homiladorlikdavri.core.LocalDatabase
import uz.untec.homiladorlikdavri.data.local.entity.HotlineLocal
import uz.untec.homiladorlikdavri.domain.dto.users.Hotline
import uz.untec.homiladorlikdavri.presentation.hospitals.adapter.HospitalLocationsAdapter
import uz.untec.homiladorlikdavri.presentation.hospitals.dialog.LocationDetailsDialog
import uz.untec.homiladorlikdavri.presentation.hotlines.HotlinesActivity
import uz.untec.stubserver.StubServer

/** Maternity hospitals and hotlines: the stored list first, then the server's (the stand-in server). */
@RunWith(RobolectricTestRunner::class)
class HospitalsHotlinesTest {
    private lateinit var server: StubServer
    /**
     * Both are getters, so the application and the DAO are looked up on every use rather than once
     * when the test class is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val hotlineDao get() = LocalDatabase.instanceDatabase.hotlineDao()

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty("homila.server", server.url)
        // The table is emptied before each test, so rows stored by one test never show up in
        // another test's list.
        runBlocking { hotlineDao.clearAll() }
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("homila.server")
    }

    @Test
    fun hospitalsAreSortedByDistanceAndARowDialsItsNumber() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.39; longitude = 71.78 } // Fergana
        val activity = Robolectric.buildActivity(HospitalLocationsActivity::class.java).setup().get()
        // the screen's own LocationManager (each context has its own); then the position is asked again
        shadowOf(activity.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        }
        activity.getCurrentLocation()
        // The list is read through a lambda so that each check sees the adapter current at that
        // moment. The nullable cast lets the wait go on while no adapter is set yet.
        val list = { activity.findViewById<RecyclerView>(R.id.rvHospitalLocations)?.adapter as HospitalLocationsAdapter? }
        // nearest first: Fergana, then Tashkent (about 230 km), then Samarkand (about 410 km)
        waitFor("hospitals by distance") { list()?.items?.map { it.city } == listOf("Farg'ona", "Toshkent", "Samarqand") }
        // The names are kept in distance order so they can be compared with the map marker titles
        // later.
        val names = list()!!.items.map { it.name }
        assertEquals(2, activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tlHospitalLocations).tabCount)

        // Calling the adapter's listener directly opens the detail dialog for the nearest
        // hospital. The dialog lives in the list fragment's child fragment manager, not in the
        // activity's.
        list()!!.listener!!.onClick(list()!!.items[0])
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.fragments.first { it is HospitalsListFragment }
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<LocationDetailsDialog>().single()
        dialog.requireView().findViewById<TextView>(R.id.tvPhoneNumber).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + list()!!.items[0].tel, dial.dataString)
        // the route goes from here to the hospital
        dialog.requireView().findViewById<TextView>(R.id.btnRoute).performClick()
        val route = shadowOf(activity).nextStartedActivity.data!!
        // saddr carries the position given to the LocationManager, written as latitude,longitude.
        // daddr starts with the hospital's own coordinates, and only the part before the first
        // slash is compared.
        assertEquals("40.39,71.78", route.getQueryParameter("saddr"))
        assertEquals("${list()!!.items[0].lat},${list()!!.items[0].lon}", route.getQueryParameter("daddr")!!.substringBefore('/'))

        // Switching the pager to page 1 brings up the map fragment. The markers are read through
        // getMapAsync, and the test waits until all three are there.
        activity.findViewById<ViewPager2>(R.id.vpHospitalLocations).currentItem = 1
        waitFor("map tab") { activity.supportFragmentManager.fragments.any { it is HospitalsMapFragment && it.view != null } }
        val mapTab = activity.supportFragmentManager.fragments.first { it is HospitalsMapFragment }
        var map: GoogleMap? = null
        (mapTab.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor("markers") { map?.markers?.size == 3 }
        // The marker titles come in the same order as the hospitals in the sorted list.
        assertEquals(names, map!!.markers.map { it.title })
    }

    @Test
    fun theMapShowsMyLocationWhenAllowedBeforeAndStopsAskingForItWhenLeft() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The controller is kept, not just the activity, so the test can later drive the lifecycle
        // through pause, stop and destroy.
        val screen = Robolectric.buildActivity(HospitalLocationsActivity::class.java).setup()
        screen.get().findViewById<ViewPager2>(R.id.vpHospitalLocations).currentItem = 1
        waitFor("map tab") { screen.get().supportFragmentManager.fragments.any { it is HospitalsMapFragment && it.view != null } }
        val mapTab = screen.get().supportFragmentManager.fragments.filterIsInstance<HospitalsMapFragment>().first()
        var map: GoogleMap? = null
        (mapTab.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor("the map") { map != null }
        // The permission was granted before the screen was built, so the map has both the
        // my-location layer and its button turned on.
        assertTrue(map!!.isMyLocationEnabled && map!!.uiSettings.isMyLocationButtonEnabled)
        // no network fix has come yet
        val locations = shadowOf(screen.get().getSystemService(LocationManager::class.java))
        // While the screen is alive, the map fragment itself is registered as a location listener.
        // Destroying the screen removes it, so no updates are asked for after leaving.
        assertTrue(mapTab in locations.locationUpdateListeners)
        screen.pause().stop().destroy()
        assertFalse(mapTab in locations.locationUpdateListeners)
    }

    private fun hotlines(activity: HotlinesActivity): List<Hotline> = activity.adapter.list

    @Test
    fun hotlinesFromTheServerAreStoredAndATapDialsOrAsksWhichNumber() {
        val activity = Robolectric.buildActivity(HotlinesActivity::class.java).setup().get()
        // The three hotlines from the server are shown, and the same list is written to the
        // hotline table.
        waitFor("hotlines") { hotlines(activity).size == 3 }
        assertEquals(hotlines(activity), runBlocking { hotlineDao.getAll() })

        // A hotline with no second number dials telOne straight away with a tel: uri.
        val single = hotlines(activity).first { it.telTwo.isNullOrEmpty() }
        activity.adapter.listener.onItemClick(single)
        assertEquals("tel:" + single.telOne, shadowOf(activity).nextStartedActivity.dataString)

        val double = hotlines(activity).first { !it.telTwo.isNullOrEmpty() }
        // With two numbers, a chooser dialog appears first, and choosing item 1 dials telTwo.
        activity.adapter.listener.onItemClick(double)
        val chooser = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        shadowOf(chooser).clickOnItem(1)
        assertEquals("tel:" + double.telTwo, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun storedHotlinesShowWhenTheServerCantBeReached() {
        // The server is stopped and the property points at a local address, so the row inserted
        // below is the only data the screen can show.
        server.stop()
        System.setProperty("homila.server", "http://127.0.0.1:9/")
        val stored = HotlineLocal("s1", "uz", "Saqlangan", "uz", "1003", null, "Saqlangan raqam")
        runBlocking { hotlineDao.insert(stored) }

        val activity = Robolectric.buildActivity(HotlinesActivity::class.java).setup().get()
        var failed = false
        // observeForever needs no lifecycle owner, and any emission of connectionError marks the
        // request as failed.
        activity.viewModel.connectionError.observeForever { failed = true }
        waitFor("the failed request") { failed }
        assertEquals(listOf("Saqlangan raqam"), hotlines(activity).map { it.title })
        // The failed request leaves the stored row in the table.
        assertEquals(listOf("Saqlangan raqam"), runBlocking { hotlineDao.getAll() }.map { it.title })
    }
}
