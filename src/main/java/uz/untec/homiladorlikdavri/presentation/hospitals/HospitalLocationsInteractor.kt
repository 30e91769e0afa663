/*
 * Declares two suspend calls that each return a list of hospital locations.
 */
package uz.untec.homiladorlikdavri.presentation.hospitals

import uz.untec.homiladorlikdavri.domain.dto.HospitalLocation

interface HospitalLocationsInteractor {
    suspend fun getHospitalLocations(): List<HospitalLocation>
    suspend fun getLocalHospitalLocations(): List<HospitalLocation>
}
