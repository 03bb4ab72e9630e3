/*
 * Shows MapItems on an osmdroid map held inside a FrameLayout, through the MapView interface.
 * Unlike the Google view, the map exists from construction, so camera calls work at once; loadMap
 * only waits for the first layout before calling the ready listener. showItems stores the items
 * and redraws every marker, and with a renderer set each zoom regroups them. Each marker's click
 * goes to onGroupClicked with its own group.
 */
package com.fenlevan.scorpionapp.ui.map.osmmap

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.widget.FrameLayout
import com.fenlevan.scorpionapp.ui.map.FleetClusterIconRenderer
import com.fenlevan.scorpionapp.ui.map.MapItem
import com.fenlevan.scorpionapp.ui.map.MapPosition
import com.fenlevan.scorpionapp.ui.map.MapType
import com.fenlevan.scorpionapp.ui.map.MapView
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

/** The OpenStreetMap provider, on osmdroid. */
class OSMMapView(context: Context) : FrameLayout(context), MapView {
    val map: org.osmdroid.views.MapView
    private var items = listOf<MapItem>()
    private var renderer: FleetClusterIconRenderer? = null
    private var onItemClick: ((MapItem) -> Unit)? = null
    private var onReady: () -> Unit = {}

    init {
        // osmdroid sends this as the user agent of its tile requests, naming the app to the tile
        // servers.
        Configuration.getInstance().userAgentValue = context.packageName
        map = org.osmdroid.views.MapView(context)
        map.setMultiTouchControls(true)
        map.addMapListener(object : MapListener {
            override fun onScroll(event: ScrollEvent?) = false
            override fun onZoom(event: ZoomEvent?): Boolean {
                // Only zoom changes the grid cells that groups use, so a scroll needs no redraw.
                if (renderer != null) draw()
                return false
            }
        })
        addView(map)
    }

    override fun onPause() = map.onPause()
    override fun onresume() = map.onResume()
    override fun setOnMapReadyListener(listener: () -> Unit) { onReady = listener }
    /**
     * Ready is reported after the first layout, once the view has a size.
     */
    override fun loadMap() = map.addOnFirstLayoutListener { _, _, _, _, _ -> onReady() }

    override fun setMapType(type: MapType) = map.setTileSource(when (type) {
        MapType.NORMAL -> TileSourceFactory.MAPNIK
        // Hybrid falls back to the same satellite tiles.
        MapType.SATELLITE, MapType.HYBRID -> TileSourceFactory.USGS_SAT
        MapType.TERRAIN -> TileSourceFactory.OpenTopo
    })

    override fun moveTo(position: MapPosition) {
        map.controller.setZoom(position.zoom.toDouble())
        map.controller.setCenter(GeoPoint(position.lat, position.lng))
    }

    override fun currentPosition() = MapPosition(map.mapCenter.latitude, map.mapCenter.longitude, getZoomLevel())
    override fun getZoomLevel() = map.zoomLevelDouble.toFloat()
    override fun setOnItemClickListener(listener: (MapItem) -> Unit) { onItemClick = listener }
    override fun setClusterIconRenderer(renderer: FleetClusterIconRenderer?) { this.renderer = renderer }

    override fun showItems(items: List<MapItem>) {
        this.items = items
        draw()
    }

    override fun zoomToShowAllItems() {
        // One item is centred at zoom 16, and several are fitted to their bounding box with a 64
        // px border and no animation. An empty list leaves the view unchanged.
        if (items.size == 1) moveTo(MapPosition(items[0].lat, items[0].lng, 16f))
        else if (items.size > 1) map.zoomToBoundingBox(BoundingBox.fromGeoPoints(items.map { GeoPoint(it.lat, it.lng) }), false, 64)
    }

    private fun draw() {
        // Removes only Marker overlays, so any other overlay stays on the map.
        map.overlays.removeAll { it is Marker }
        groups(items, renderer).forEach { group ->
            val item = group[0]
            map.overlays.add(Marker(map).apply {
                position = GeoPoint(item.lat, item.lng)
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                // A lone item gets its own icon and turn. A group gets the renderer's count icon,
                // unturned; such groups exist only when a renderer is set, so renderer!! holds.
                if (group.size == 1) {
                    icon = BitmapDrawable(resources, item.icon)
                    // osmdroid turns markers counter-clockwise; the item's rotation is clockwise.
                    rotation = -item.rotation
                } else icon = BitmapDrawable(resources, renderer!!.render(group.size))
                // Returning true marks the tap as handled.
                setOnMarkerClickListener { _, _ -> onGroupClicked(group, onItemClick); true }
            })
        }
        // Forces a redraw so marker changes show at once.
        map.invalidate()
    }
}
