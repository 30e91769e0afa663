/*
 * Hosts a two-page pager of hospital list and map fragments tied to a tab bar, and gives the
 * activity's view model the device's last known location. init sets things up in order: view
 * model, adapter, pager, tab labels, tab margins, and then a page callback that swaps tab
 * backgrounds. It then asks for location permissions. Once they are granted, a cached GPS or
 * network fix is stored in the view model before getHospitals is called. onDestroy unregisters the
 * callback created in init.
 */
package uz.untec.homiladorlikdavri.presentation.hospitals

import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.assent.Permission
import com.afollestad.assent.runWithPermissions
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.core.base.BaseActivity
import uz.untec.toolkit.extensions.dpToPx

class HospitalLocationsActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_hospital_locations

    private lateinit var adapter: OfficeLocationsPagerAdapter
    /**
     * Read in onDestroy, so init must assign it before that runs.
     */
    lateinit var callBack: ViewPager2.OnPageChangeCallback

    lateinit var viewModel: HospitalLocationsViewModel
    override fun init(savedInstanceState: Bundle?) {
        setStatusBarColorLightTheme(Color.WHITE)

        viewModel = ViewModelProvider(this)[HospitalLocationsViewModel::class.java]

        adapter = OfficeLocationsPagerAdapter(this)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<ViewPager2>(R.id.vpHospitalLocations).apply {
            // Swiping is turned off, so pages change only through the tabs. isSaveEnabled = false
            // keeps the pager from saving and restoring its own view state.
            isUserInputEnabled = false
            adapter = this@HospitalLocationsActivity.adapter
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            isSaveEnabled = false
            (this.getChildAt(0) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        }

        // The mediator builds one tab per adapter item, so it attaches after the pager has its
        // adapter. Positions 0 and 1 get list and map labels, matching the fragment order in
        // OfficeLocationsPagerAdapter.
        TabLayoutMediator(
            findViewById(R.id.tlHospitalLocations),
            findViewById(R.id.vpHospitalLocations)
        ) { tab, position ->

            tab.text = when (position) {
                0 -> getString(R.string.list)
                1 -> getString(R.string.map)
                else -> ""
            }
        }.attach()

        // make tablayout divide itself from the right
        val tabCount = findViewById<TabLayout>(R.id.tlHospitalLocations).tabCount
        // The loop runs after attach because tabCount is zero until the mediator adds tabs.
        // Assigning layoutParams back makes each tab view apply the 8 dp right margin.
        for (i in 0 until tabCount) {
            val tab = findViewById<TabLayout>(R.id.tlHospitalLocations).getTabAt(i)
            val tabLayoutParams = tab?.view?.layoutParams as ViewGroup.MarginLayoutParams
            tabLayoutParams.rightMargin = dpToPx(8)
            tab.view.layoutParams = tabLayoutParams
        }

        callBack = object : ViewPager2.OnPageChangeCallback() {
            // Restyles every tab on each selection. With two tabs and position 1, tab 0 gets
            // shape_tab_layout and tab 1 gets shape_selected_tab_layout.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val tabCount2 = findViewById<TabLayout>(R.id.tlHospitalLocations).tabCount
                for (i in 0 until tabCount2) {
                    val tab = findViewById<TabLayout>(R.id.tlHospitalLocations).getTabAt(i)
                    val tabView = tab?.view
                    if (i == position) {
                        tabView?.background = ContextCompat.getDrawable(this@HospitalLocationsActivity, R.drawable.shape_selected_tab_layout)
                    } else {
                        tabView?.background = ContextCompat.getDrawable(this@HospitalLocationsActivity, R.drawable.shape_tab_layout)
                    }
                }
            }
        }

        findViewById<ViewPager2>(R.id.vpHospitalLocations).registerOnPageChangeCallback(
            callBack
        )

        getCurrentLocation()


    }

    override fun onDestroy() {
        // Passes the same callback object registered in init, since unregistering matches on that
        // instance.
        findViewById<ViewPager2>(R.id.vpHospitalLocations)?.unregisterOnPageChangeCallback(callBack)
        super.onDestroy()
    }

    fun getCurrentLocation() {
        // The block runs once both location permissions are granted; without them no location is
        // stored and no hospitals are requested.
        runWithPermissions(
            Permission.ACCESS_FINE_LOCATION,
            Permission.ACCESS_COARSE_LOCATION
        ) {

            val locationManager: LocationManager =
                getSystemService(LOCATION_SERVICE) as LocationManager

            // Only cached fixes are read and no new location is requested. GPS is tried first and
            // the network provider second. If both return null, the block exits before touching
            // the view model.
            var currentLocation =
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)

            if (currentLocation == null) {
                currentLocation =
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            if (currentLocation == null) {
                return@runWithPermissions
            }

            // The location is assigned first so that it is in place when getHospitals runs.
            viewModel.currentLocation = currentLocation
            viewModel.getHospitals()
        }
    }

    class OfficeLocationsPagerAdapter(
        fa: FragmentActivity
    ) : FragmentStateAdapter(fa) {

        /**
         * Must stay in step with the cases in createFragment and with the two tab labels set in
         * init.
         */
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> HospitalsListFragment()
                1 -> HospitalsMapFragment()
                else -> throw IllegalStateException()
            }
        }
    }

}
