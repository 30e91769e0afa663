/*
 * Shows hospital locations as markers on a Google map and moves the camera once to the device's
 * position. The map arrives asynchronously: onMapReady keeps it, centres on a fixed start point
 * and notifies the activity-scoped view model. After both location permissions are granted, one
 * network-provider fix is requested and the my-location button is turned on. Each list the view
 * model emits replaces all markers, but a list that arrives before the map is ready draws nothing.
 * onDestroyView stops any location updates that are still pending.
 */
package uz.untec.homiladorlikdavri.presentation.hospitals

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.afollestad.assent.Permission
import com.afollestad.assent.runWithPermissions
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import uz.untec.homiladorlikdavri.R
import uz.untec.toolkit.base.BaseFragment

class HospitalsMapFragment : BaseFragment(), OnMapReadyCallback, LocationListener {

    /**
     * Created inside the permission block or lazily by checkLocationServiceStatus, so it stays
     * null until one of them runs.
     */
    private var manager: LocationManager? = null
    /**
     * Set only in onMapReady; until then the marker observer and onLocationChanged leave the map
     * untouched.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Taken from the activity's ViewModelProvider, so it is shared with anything else in the
     * activity that asks for the same class.
     */
    lateinit var activityViewModel: HospitalLocationsViewModel

    override fun initViewModels(savedInstanceState: Bundle?) {
        activityViewModel = ViewModelProvider(requireActivity())
            .get(HospitalLocationsViewModel::class.java)
    }

    override fun getLayout(): Int = R.layout.fragment_hospital_locations_map

    @SuppressLint("MissingPermission")
    override fun init(view: View, savedInstanceState: Bundle?) {
        val supportMapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        supportMapFragment.getMapAsync(this)

        // The location request and the my-location layer run only after both permissions are
        // granted. The layer is set once the map is ready, which may be later than the grant.
        runWithPermissions(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION) {
            manager =
                requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Network provider, at most one update per 400 ms and per 1000 m. onLocationChanged
            // removes the listener after the first fix, so the camera normally moves only once.
            manager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                400,
                1000f,
                this
            )

            // A second map callback, so the layer is enabled whether the map became ready before
            // or after the grant.
            supportMapFragment.getMapAsync {
                it.isMyLocationEnabled = true
                it.setOnMyLocationButtonClickListener {
                    checkLocationServiceStatus()
                    // Returning false keeps the map's default behaviour of centring on the user
                    // after the GPS check.
                    false
                }
                it.uiSettings.isMyLocationButtonEnabled = true
            }
        }
        activityViewModel.hospitalLocations.observe(this, Observer { list ->
            googleMap?.let {
                // Clearing first means removed hospitals lose their markers, and a repeated list
                // does not stack duplicates.
                it.clear()
                for (location in list) {
                    it.addMarker(
                        MarkerOptions()
                            .position(LatLng(location.lat, location.lon))
                            .title(location.name.toString())
                            .snippet("${location.region}, ${location.city}, \n${location.address}")
                    )
                }

            }
        })
    }

    private fun checkLocationServiceStatus() {
        if (manager == null) manager =
            requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Only the GPS provider is checked here, even though updates come from the network
        // provider; the dialog appears only when GPS is off.
        if (!manager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val builder = AlertDialog.Builder(requireContext())
            // Not cancelable, so it closes only through Yes, which opens the system location
            // settings, or No.
            builder.setMessage(getString(R.string.gps_is_off))
                .setCancelable(false)
                .setPositiveButton(R.string.yes) { _, _ ->
                    startActivity(
                        Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        )
                    )

                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.cancel()
                }
            val alert = builder.create()
            alert.show()
        }
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onLocationChanged(location: Location) {
        val latLng = LatLng(location.latitude, location.longitude)
        // Uses zoom 12, the same as the start view, so only the position changes.
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12f)
        googleMap?.animateCamera(cameraUpdate)
        manager?.removeUpdates(this)
    }

    override fun onDestroyView() {
        // Updates still running because no fix came before the screen was left stop with it.
        manager?.removeUpdates(this)
        super.onDestroyView()
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // Fixed coordinates used until a location fix or a hospital list moves the view.
        val startPosition = LatLng(41.311800, 69.278645)
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(startPosition, 12f))
        activityViewModel.onMapReady()
    }
}
