// Stand-in for the Google Maps SDK's GoogleMap, UiSettings, CameraUpdate and CameraUpdateFactory
// (com.google.android.gms.maps), whose renderer needs Google Play services: the map draws
// nothing, but keeps its markers (readable through `markers`, which the real map lacks) and its
// camera position, and the my-location settings it is given.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled = false
}

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

class GoogleMap internal constructor() {

    fun interface OnMyLocationButtonClickListener {
        fun onMyLocationButtonClick(): Boolean
    }

    private val markerList = mutableListOf<Marker>()
    private var onMyLocationButtonClickListener: OnMyLocationButtonClickListener? = null

    /** The markers on the map, first added first. */
    val markers: List<Marker> get() = markerList.toList()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f)
        private set

    var isMyLocationEnabled = false

    val uiSettings = UiSettings()

    fun setOnMyLocationButtonClickListener(listener: OnMyLocationButtonClickListener?) {
        onMyLocationButtonClickListener = listener
    }

    fun clear() {
        markerList.clear()
    }

    fun addMarker(options: MarkerOptions): Marker {
        val position = requireNotNull(options.position) { "no position" }
        return Marker(position, options.title, options.snippet).also { markerList += it }
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom)
    }

    fun animateCamera(update: CameraUpdate) {
        moveCamera(update)
    }
}
