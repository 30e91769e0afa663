// Stand-in for the Google Maps SDK's model classes (com.google.android.gms.maps.model): LatLng,
// MarkerOptions, Marker and CameraPosition as plain values, for the stand-in GoogleMap.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

data class CameraPosition(val target: LatLng, val zoom: Float)

class Marker internal constructor(val position: LatLng, val title: String?, val snippet: String?)

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions {
        position = latLng
        return this
    }

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }

    fun snippet(snippet: String?): MarkerOptions {
        this.snippet = snippet
        return this
    }
}
