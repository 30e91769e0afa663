/*
 * Carries one hospital between Android components as a Parcelable. writeToParcel writes the nine
 * fields in declaration order, and CREATOR reads them back in that same order, so the two
 * sequences must be changed together.
 */
package uz.untec.homiladorlikdavri.domain.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * A maternity hospital as the server sends it (roddomlar/list). distance is worked out on the
 * device, in metres from the user's last known position.
 */
data class HospitalLocation(
    val name: String = "",
    val region: String = "",
    val city: String = "",
    val address: String = "",
    val orientr: String = "",
    val tel: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    var distance: Double = 0.0
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * distance is written too, so the copy received on another screen keeps the value computed on
     * the device.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(region)
        parcel.writeString(city)
        parcel.writeString(address)
        parcel.writeString(orientr)
        parcel.writeString(tel)
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
        parcel.writeDouble(distance)
    }

    companion object CREATOR : Parcelable.Creator<HospitalLocation> {
        /**
         * Arguments are read positionally: six strings, then lat, lon and distance. In Kotlin,
         * readString is nullable, so a null read becomes "", matching the constructor defaults.
         */
        override fun createFromParcel(parcel: Parcel): HospitalLocation = HospitalLocation(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble()
        )

        /**
         * Required by the Parcelable contract for typed arrays; every slot starts as null.
         */
        override fun newArray(size: Int): Array<HospitalLocation?> = arrayOfNulls(size)
    }
}
