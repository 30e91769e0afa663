/*
 * Forwards both location calls directly to a repository and returns its lists unchanged.
 */
package uz.untec.homiladorlikdavri.presentation.hospitals

import uz.untec.homiladorlikdavri.data.repository.HospitalLocationsRepository
import uz.untec.homiladorlikdavri.data.repository.HospitalLocationsRepositoryImpl
import uz.untec.homiladorlikdavri.domain.dto.HospitalLocation

class HospitalLocationsInteractorImpl : HospitalLocationsInteractor {

    /**
     * Public and created on first use; the default lazy delegate is synchronized, so concurrent
     * first calls share one repository instance.
     */
    val repository: HospitalLocationsRepository by lazy {
        HospitalLocationsRepositoryImpl()
    }

    override suspend fun getHospitalLocations(): List<HospitalLocation> = repository.getHospitalLocations()

    override suspend fun getLocalHospitalLocations(): List<HospitalLocation> = repository.getLocalHospitalLocations()
}
