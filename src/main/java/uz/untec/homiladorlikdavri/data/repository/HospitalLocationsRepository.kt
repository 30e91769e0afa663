package uz.untec.homiladorlikdavri.data.repository

import uz.untec.homiladorlikdavri.domain.dto.HospitalLocation

/**
 * Hospital locations, fetched fresh or read back from the copy kept by the last fetch.
 */
interface HospitalLocationsRepository {
    suspend fun getHospitalLocations(): List<HospitalLocation>
    suspend fun getLocalHospitalLocations(): List<HospitalLocation>
}
