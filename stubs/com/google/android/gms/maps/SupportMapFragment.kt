// Stand-in for the Google Maps SDK's SupportMapFragment and OnMapReadyCallback
// (com.google.android.gms.maps): a fragment whose view is a plain grey area and whose map is the
// stand-in GoogleMap. getMapAsync hands that map over on the main thread once the view exists.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

open class SupportMapFragment : Fragment() {

    private val map = GoogleMap()
    private val waiting = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF)) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handOver()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        waiting += callback
        if (view != null) handOver()
    }

    private fun handOver() {
        val callbacks = waiting.toList()
        waiting.clear()
        Handler(Looper.getMainLooper()).post { callbacks.forEach { it.onMapReady(map) } }
    }
}
