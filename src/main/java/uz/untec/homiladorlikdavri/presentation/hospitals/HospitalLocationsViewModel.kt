/*
 * Loads hospital locations from the interactor's local and remote sources, orders them by distance
 * from currentLocation and publishes them through LiveData for the UI. getHospitals posts the
 * local list at once and then the remote one, while loading drives a progress indicator. Distances
 * are only computed when currentLocation is set before the load runs.
 */
package uz.untec.homiladorlikdavri.presentation.hospitals

import android.location.Location
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uz.untec.homiladorlikdavri.core.base.BaseViewModel
import uz.untec.homiladorlikdavri.domain.dto.HospitalLocation

class HospitalLocationsViewModel : BaseViewModel() {

    val interactor: HospitalLocationsInteractor by lazy { HospitalLocationsInteractorImpl() }

    val hospitalLocations = MutableLiveData<List<HospitalLocation>>()
    val loading = MutableLiveData<Boolean>()

    var currentLocation: Location? = null

    var job: Job? = null

    // Publishes the cached list first, then the remote one if it differs
    fun getHospitals() {
        // Cancelling the previous job stops an older load from posting its lists after a newer one
        // has started.
        job?.cancel()
        job = vmScope.launch {
            val localHospitals = interactor.getLocalHospitalLocations()
            // The spinner appears only when nothing is cached; otherwise the cached list stays
            // visible while the remote request runs.
            if (localHospitals.isEmpty())
                loading.postValue(true)
            val sortedLocalList = sortByDistance(localHospitals)
            hospitalLocations.postValue(sortedLocalList)

            val remoteHospitals = interactor.getHospitalLocations()
            if (localHospitals != remoteHospitals) {
                val sortedRemoteList = sortByDistance(remoteHospitals)
                hospitalLocations.postValue(sortedRemoteList)
            }
            loading.postValue(false)
        }
    }

    fun sortByDistance(list: List<HospitalLocation>): List<HospitalLocation> {
        // With no currentLocation, no distances are recomputed, so the sort uses whatever distance
        // each item already carries.
        if (currentLocation != null) {
            for (item in list) {
                val destLocation = Location("Destination")
                destLocation.latitude = item.lat
                destLocation.longitude = item.lon
                // The distance is written onto the item itself, so items in the caller's list are
                // changed in place.
                item.distance = currentLocation!!.distanceTo(destLocation).toDouble()
            }
        }
        return list.sortedBy { it.distance }
    }



    fun onMapReady() {
        getHospitals()
    }

}
