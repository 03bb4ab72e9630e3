// Stand-in for the Google Maps SDK model classes (Play services can't run here): plain values.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Keeps coordinates as given. The real LatLng clamps latitude to -90..90 and wraps longitude into
 * -180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    val center get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()
        fun include(point: LatLng) = apply { points.add(point) }
        fun build() = LatLngBounds(LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
            LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
    }
}

class CameraPosition(val target: LatLng, val zoom: Float)

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(bitmap)
}

class MarkerOptions {
    var position = LatLng(0.0, 0.0); private set
    var icon: BitmapDescriptor? = null; private set
    var rotation = 0f; private set
    var anchorU = 0.5f; private set
    var anchorV = 1f; private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
    fun rotation(degrees: Float) = apply { rotation = degrees }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
}

class Marker(val options: MarkerOptions) {
    val position get() = options.position
    val rotation get() = options.rotation
    var tag: Any? = null
}
