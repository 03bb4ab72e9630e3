package com.fenlevan.scorpionapp.ui.map

import android.view.View
import com.fenlevan.scorpionapp.ui.util.GoogleAPIClientWrapper

/** A map provider's view, as CustomMapFragment drives it. */
interface MapView {
    fun onPause()
    fun onresume()
    fun loadMap()
    fun setOnMapReadyListener(listener: () -> Unit)
    fun setMapType(type: MapType)
    fun moveTo(position: MapPosition)
    fun currentPosition(): MapPosition
    fun getZoomLevel(): Float
    fun showItems(items: List<MapItem>)
    fun setOnItemClickListener(listener: (MapItem) -> Unit)
    fun zoomToShowAllItems()
    fun setClusterIconRenderer(renderer: FleetClusterIconRenderer?)

    fun resetPosition() = zoomToShowAllItems()

    /** What to draw, one marker a group: each item alone, or items lying close together when a renderer is set. */
    fun groups(items: List<MapItem>, renderer: FleetClusterIconRenderer?) = renderer?.group(items, getZoomLevel()) ?: items.map { listOf(it) }

    /** A lone item's click goes to the listener; a group's click zooms in on it. */
    fun onGroupClicked(group: List<MapItem>, listener: ((MapItem) -> Unit)?) {
        if (group.size == 1) listener?.invoke(group[0])
        else moveTo(MapPosition(group[0].lat, group[0].lng, getZoomLevel() + 2))
    }

    fun moveToCurrentLocation() {
        GoogleAPIClientWrapper((this as View).context) { moveTo(MapPosition(it.latitude, it.longitude, 16f)) }
    }
}

enum class MapType { NORMAL, SATELLITE, HYBRID, TERRAIN }

/** What a map shows at lat/lng: icon turned by rotation degrees; item is handed back on a click. */
open class MapItem(val item: Any, val lat: Double, val lng: Double, val icon: android.graphics.Bitmap, val rotation: Float)
