package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.data.local.entity.HospitalLocationLocal
import uz.untec.homiladorlikdavri.data.remote.service.HospitalLocationsService
import uz.untec.homiladorlikdavri.domain.dto.HospitalLocation
import uz.untec.homiladorlikdavri.util.retryIO

class HospitalLocationsRepositoryImpl(
    private val hospitalLocationsService: HospitalLocationsService = HospitalLocationsService.get()
) : HospitalLocationsRepository {

    /**
     * The server's list is kept as the local copy, which the next request shows first.
     */
    override suspend fun getHospitalLocations(): List<HospitalLocation> {
        val hospitals = retryIO { hospitalLocationsService.getHospitalLocations() }
        localHospitals = hospitals.map {
            HospitalLocationLocal(
                name = it.name, region = it.region, city = it.city, address = it.address,
                orientr = it.orientr, tel = it.tel, lon = it.lon, lat = it.lat
            )
        }
        return hospitals
    }

    /**
     * New objects each time, so distances set on one list don't change the stored copy.
     */
    override suspend fun getLocalHospitalLocations(): List<HospitalLocation> =
        localHospitals.map {
            HospitalLocation(it.name, it.region, it.city, it.address, it.orientr, it.tel, it.lat, it.lon)
        }

    companion object {
        /**
         * The local copy lives as long as the app's process: the database has no hospital table.
         */
        @Volatile
        private var localHospitals: List<HospitalLocationLocal> = listOf()
    }
}
