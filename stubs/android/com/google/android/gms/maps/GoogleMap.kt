// Stand-in for the Google Maps SDK (Play services can't run here): keeps map type, camera and markers in memory, draws a plain background.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.tan

open class MapView(context: Context) : FrameLayout(context) {
    private val map = GoogleMap(this)

    init { setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC)) }

    /**
     * These lifecycle calls do nothing here. The real MapView needs them forwarded from the host
     * to create and run its map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun getMapAsync(callback: OnMapReadyCallback) { Handler(Looper.getMainLooper()).post { callback.onMapReady(map) } }
}

fun interface OnMapReadyCallback { fun onMapReady(map: GoogleMap) }

class GoogleMap internal constructor(internal val view: MapView) {
    var mapType = MAP_TYPE_NORMAL
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    val markers = mutableListOf<Marker>()
    var markerClickListener: OnMarkerClickListener? = null
        private set
    private var cameraIdleListener: OnCameraIdleListener? = null

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { markers.add(it) }
    fun clear() = markers.clear()
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { cameraIdleListener = listener }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position(this)
        cameraIdleListener?.onCameraIdle()
    }

    fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }
    fun interface OnCameraIdleListener { fun onCameraIdle() }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
    }
}

class CameraUpdate internal constructor(internal val position: (GoogleMap) -> CameraPosition)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    /** The largest zoom (2 to 21) at which the bounds fit the map's size less padding, on a Mercator map of 256-px tiles. */
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { map ->
        fun y(lat: Double) = ln(tan(PI / 4 + Math.toRadians(lat) / 2)) / (2 * PI)
        val dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360
        val dy = y(bounds.northeast.latitude) - y(bounds.southwest.latitude)
        // A view that has not been laid out counts as 1 px here, whereas the real factory throws
        // when the map size is 0.
        val w = (map.view.width - 2 * padding).coerceAtLeast(1)
        val h = (map.view.height - 2 * padding).coerceAtLeast(1)
        CameraPosition(bounds.center, log2(min(w / (256 * dx), h / (256 * dy))).toFloat().coerceIn(2f, 21f))
    }
}
