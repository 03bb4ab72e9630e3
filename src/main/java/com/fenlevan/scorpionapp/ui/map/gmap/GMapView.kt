/*
 * Shows MapItems on a Google Maps view through the MapView interface. loadMap must come first:
 * until the GoogleMap arrives, map is null, so camera and marker calls do nothing and
 * currentPosition gives zeros. showItems stores the items and redraws; with a renderer set, each
 * camera stop regroups the markers for the new zoom. Each marker carries its group as its tag, so
 * a click reaches onGroupClicked with that group.
 */
package com.fenlevan.scorpionapp.ui.map.gmap

import android.content.Context
import com.fenlevan.scorpionapp.ui.map.FleetClusterIconRenderer
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.map.MapPosition
import com.fenlevan.scorpionapp.ui.map.MapType
import com.fenlevan.scorpionapp.ui.map.MapView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

/** The Google Maps provider. */
class GMapView(context: Context) : com.google.android.gms.maps.MapView(context), MapView {
    var map: GoogleMap? = null
        private set
    private var items = listOf<MapItem>()
    private var renderer: FleetClusterIconRenderer? = null
    private var onItemClick: ((MapItem) -> Unit)? = null
    private var onReady: () -> Unit = {}

    override fun onresume() = onResume()
    override fun setOnMapReadyListener(listener: () -> Unit) { onReady = listener }

    override fun loadMap() {
        // The library's MapView must see onCreate before its map can load; no saved state is
        // passed.
        onCreate(null)
        getMapAsync { map ->
            this.map = map
            // Without a renderer, groups do not depend on zoom, so no redraw is needed.
            map.setOnCameraIdleListener { if (renderer != null) draw() }
            @Suppress("UNCHECKED_CAST")
            map.setOnMarkerClickListener { onGroupClicked(it.tag as List<MapItem>, onItemClick); true }
            onReady()
        }
    }

    override fun setMapType(type: MapType) {
        map?.mapType = when (type) {
            MapType.NORMAL -> GoogleMap.MAP_TYPE_NORMAL
            MapType.SATELLITE -> GoogleMap.MAP_TYPE_SATELLITE
            MapType.HYBRID -> GoogleMap.MAP_TYPE_HYBRID
            MapType.TERRAIN -> GoogleMap.MAP_TYPE_TERRAIN
        }
    }

    override fun moveTo(position: MapPosition) {
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(position.lat, position.lng), position.zoom))
    }

    /**
     * Before the map exists, this gives 0,0 at zoom 0.
     */
    override fun currentPosition() = map?.cameraPosition.let { MapPosition(it?.target?.latitude ?: 0.0, it?.target?.longitude ?: 0.0, it?.zoom ?: 0f) }
    override fun getZoomLevel() = map?.cameraPosition?.zoom ?: 0f
    override fun setOnItemClickListener(listener: (MapItem) -> Unit) { onItemClick = listener }
    override fun setClusterIconRenderer(renderer: FleetClusterIconRenderer?) { this.renderer = renderer }

    override fun showItems(items: List<MapItem>) {
        this.items = items
        draw()
    }

    override fun zoomToShowAllItems() {
        // One item is centred at zoom 16, several are framed by their bounds with 64 px padding,
        // and none leaves the camera as it is.
        if (items.size == 1) moveTo(MapPosition(items[0].lat, items[0].lng, 16f))
        else if (items.size > 1) map?.moveCamera(CameraUpdateFactory.newLatLngBounds(
            items.fold(LatLngBounds.Builder()) { bounds, it -> bounds.include(LatLng(it.lat, it.lng)) }.build(), 64))
    }

    /** The marker's tag holds its items. */
    private fun draw() {
        val map = map ?: return
        // All markers are cleared and each group is re-added, so items dropped from the list
        // disappear.
        map.clear()
        groups(items, renderer).forEach { group ->
            val item = group[0]
            // Without a renderer, groups() makes only one-item lists, so a larger group means a
            // renderer is set and renderer!! holds.
            val icon = if (group.size == 1) item.icon else renderer!!.render(group.size)
            map.addMarker(MarkerOptions().position(LatLng(item.lat, item.lng)).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(icon)).rotation(if (group.size == 1) item.rotation else 0f)).tag = group
        }
    }
}
