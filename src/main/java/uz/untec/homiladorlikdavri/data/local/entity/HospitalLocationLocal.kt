/*
 * Holds a hospital's address, phone and coordinates; every field has a default, so it can be built
 * without arguments.
 */
package uz.untec.homiladorlikdavri.data.local.entity

data class HospitalLocationLocal(
    val id: String = "",
    val name: String = "",
    val region: String = "",
    val city: String = "",
    val address: String = "",
    val orientr: String = "",
    val tel: String = "",
    val lon: Double = 0.0,
    val lat: Double = 0.0,
    var distance : Double = 0.0
)
