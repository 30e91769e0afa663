/*
 * Shows hospital locations as a vertical list fed by a HospitalLocationsViewModel scoped to the
 * host activity. During init it sets up the adapter, observes hospitalLocations and loading, and
 * then starts getHospitals. Tapping an item opens LocationDetailsDialog, and that dialog's route
 * action opens a Google Maps URL from the current location to the chosen hospital in the maps app.
 */
package uz.untec.homiladorlikdavri.presentation.hospitals

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.fragment_hospital_locations_list.view.*
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.domain.dto.HospitalLocation
import uz.untec.homiladorlikdavri.presentation.hospitals.adapter.HospitalLocationsAdapter
import uz.untec.homiladorlikdavri.presentation.hospitals.dialog.LocationDetailsDialog
import uz.untec.homiladorlikdavri.util.LinearManagerWithOutEx
import uz.untec.toolkit.base.BaseFragment
import uz.untec.toolkit.extensions.hide
import uz.untec.toolkit.extensions.show

class HospitalsListFragment : BaseFragment() {

    lateinit var activityViewModel: HospitalLocationsViewModel

    lateinit var officesAdapter: HospitalLocationsAdapter

    override fun getLayout(): Int {
        return R.layout.fragment_hospital_locations_list
    }

    override fun initViewModels(savedInstanceState: Bundle?) {
        // Using the activity as the owner gives every caller in the same activity one shared
        // instance, including its currentLocation.
        activityViewModel = ViewModelProvider(requireActivity()).get(HospitalLocationsViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        officesAdapter = HospitalLocationsAdapter()
        with(requireView().rvHospitalLocations) {
            adapter = officesAdapter
            layoutManager = LinearManagerWithOutEx(context, RecyclerView.VERTICAL, false)
        }
        activityViewModel.hospitalLocations.observe(this, Observer {
            // The count is read before the items are replaced, so the fall-down animation runs
            // only when the list fills from empty. For example, 5 cached items animate in, and a
            // later remote list of 6 replaces them without animation.
            val loaded = officesAdapter.itemCount
            if (loaded == 0) {
                val controller: LayoutAnimationController = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_faldown)
                requireView().rvHospitalLocations.layoutAnimation = controller
            }
            officesAdapter.items = it
            if (loaded == 0 && requireView().rvHospitalLocations.layoutAnimation != null) {
                requireView().rvHospitalLocations.scheduleLayoutAnimation()
            }
        })
        officesAdapter.listener = object : HospitalLocationsAdapter.OfficeLocationsClickListener {
            override fun onClick(item: HospitalLocation) {
                // A new dialog is built for each tap and gets the tapped item.
                val dialog = LocationDetailsDialog.newInstance(item)
                dialog.show(childFragmentManager, LocationDetailsDialog::class.java.simpleName)
                dialog.listener = object : LocationDetailsDialog.LocationDetailsDialogClickListener {
                    override fun onRoute(item: HospitalLocation?) {
                        // saddr comes from the shared ViewModel's current location and daddr from
                        // the selected hospital's lat and lon.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$MAPS_URL?saddr=${activityViewModel.currentLocation?.latitude},${activityViewModel.currentLocation?.longitude}&daddr=${item?.lat},${item?.lon}/data=!4m2!4m1!3e2"))
                        // Limiting the intent to the maps package means it throws when that app is
                        // missing. The catch then only logs the error, so the tap does nothing.
                        intent.setPackage(MAPS_PACKAGE)
                        try {
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                }
            }
        }
        activityViewModel.loading.observe(this, Observer {
            if (it) requireView().progress.show() else requireView().progress.hide()
        })
        // Runs on every init, and each call cancels any load still running in the shared ViewModel
        // and starts again from the cache.
        activityViewModel.getHospitals()
    }

    companion object {
        private const val MAPS_PACKAGE = "com.google.android.apps.maps"
        private const val MAPS_URL = "http://maps.google.com/maps"
    }
}
