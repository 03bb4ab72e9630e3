/*
 * Hosts a map backed by either a Google or an OSM view, chosen from settings on each resume, and
 * forwards camera, item and lookup calls to whichever view is current. updateMapProvider swaps the
 * view only when the setting no longer matches its type. showMapProvider adds the new view, and
 * once that map is ready it applies the style, restores any saved position and starts the location
 * permission check. A successful check notifies the OnMapReadyListener found on the activity or
 * parent fragment. The forwarding calls go through a null-safe mapView, so before a view exists
 * they do nothing.
 */
package com.fenlevan.scorpionapp.ui.map

import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.map.gmap.GMapView
import com.fenlevan.scorpionapp.ui.map.osmmap.OSMMapView
import com.fenlevan.scorpionapp.ui.util.GoogleAPIClientWrapper
import com.melratec.utils.getText
import com.melratec.utils.removeFromParent

import java.io.IOException
import java.util.Locale

open class CustomMapFragment : Fragment() {

    private var mapView: MapView? = null
    internal lateinit var locationPermissionChecker: LocationPermissionChecker
    internal val settings = Injector.instance.getSettings()
    internal var onMapReadyListener: OnMapReadyListener? = null
    /**
     * Position restored from saved state; it is applied each time a newly loaded map becomes
     * ready.
     */
    internal var savedMapPosition: MapPosition? = null

    var clustering = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_custom_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedMapPosition = savedInstanceState?.getParcelable<MapPosition>("key")

        // The activity is preferred over the parent fragment; when neither implements the
        // interface, only an error is logged and the ready callback is never made.
        if (activity is OnMapReadyListener) onMapReadyListener = activity as OnMapReadyListener
        else if (parentFragment is OnMapReadyListener) onMapReadyListener = parentFragment as OnMapReadyListener
        else Log.e("ERROR", "The activity $activity must implement OnMapReadyListener")
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onresume()
        // Runs on every resume, so a change to the map setting takes effect when the user returns.
        updateMapProvider()
    }

    private fun updateMapProvider() {
        if (context == null) return

        if (settings.useGMaps && (mapView !is GMapView))
            showMapProvider(GMapView(context!!))
        else if (!settings.useGMaps && (mapView !is OSMMapView)) {
            showMapProvider(OSMMapView(context!!))
        }
    }

    private fun showMapProvider(mapView: MapView) {
        // The old view is detached first, so only one map view fills the fragment at a time.
        this.mapView?.let { (it as View).removeFromParent() }
        this.mapView = mapView
        (view as? ViewGroup)?.addView(mapView as View, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mapView.setOnMapReadyListener {
            mapView.setMapType(getMapStyle(settings.getMapStyle()))
            if (savedMapPosition != null) mapView.moveTo(savedMapPosition!!)
            requireView().findViewById<Button>(R.id.givePermissions)?.setOnClickListener { locationPermissionChecker.requestPermissions() }
            // The checker is created only once the map is ready, and creating it starts the
            // permission request; the button's listener reads the property when tapped, so it uses
            // this checker.
            locationPermissionChecker = LocationPermissionChecker(this, { onMapReadyListener?.onMapReady(this) }, {})
        }
        // The renderer is chosen here, before loadMap, so changing clustering later only affects
        // the next provider view that is shown.
        mapView.setClusterIconRenderer(if (clustering) FleetClusterIconRenderer() else null)
        mapView.loadMap()
    }

    fun refreshMapType() {
        mapView?.setMapType(getMapStyle(settings.getMapStyle()))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.let { outState.putParcelable("key", it.currentPosition()) }
    }

    fun resetCamera() {
        mapView?.resetPosition()
    }

    fun showItems(items: List<MapItem>) {
        mapView?.showItems(items)
    }

    fun moveCamera(lat: Double, lng: Double, zoom: Float) {
        mapView?.moveTo(MapPosition(lat, lng, zoom))
    }

    open fun setOnItemClickListener(onItemClickedListener: (MapItem)->Unit) {
        mapView?.setOnItemClickListener { onItemClickedListener(it) }
    }

    fun zoomToCurrentLocation() {
        mapView?.moveToCurrentLocation()
    }

    fun moveToShowAllItems() {
        mapView?.zoomToShowAllItems()
    }

    /**
     * Returns 0 when no map view has been created yet.
     */
    fun getZoomLevel(): Float = mapView?.getZoomLevel() ?: 0f

    fun moveToAddress(address: String) {
        val geoCoder = Geocoder(context, Locale.getDefault())
        try {
            val addressList = geoCoder.getFromLocationName(address, 1)
            // Only the first match is used, at zoom 16; with no match the camera stays where it
            // is.
            if (addressList.size > 0) mapView?.moveTo(MapPosition(addressList[0].latitude, addressList[0].longitude, 16f))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun getCountryCode(completion: (String)->Unit) {
        // Uses the injected context rather than the fragment's, so this lookup does not depend on
        // the fragment being attached.
        val context = Injector.instance.getContext()
        // Resolves the country of the current location once the API client delivers it
        GoogleAPIClientWrapper(context) { location ->
            try {
                val addresses = Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)
                // completion is never called when no address is found, or on an IOException.
                if (addresses.isNotEmpty()) completion(addresses[0].countryCode)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    interface OnMapReadyListener {
        fun onMapReady(customMapFragment: CustomMapFragment)
    }

    companion object {
        /**
         * Maps a style name from settings to a map type by comparing it with the localized option
         * labels; an unknown name falls back to NORMAL.
         */
        fun getMapStyle(name: String): MapType {
            return when (name) {
                getText(R.string.account_maps_normal) -> MapType.NORMAL
                getText(R.string.account_maps_satellite) -> MapType.SATELLITE
                getText(R.string.account_maps_hybrid) -> MapType.HYBRID
                getText(R.string.account_maps_terrain) -> MapType.TERRAIN
                getText(R.string.account_maps_dark) -> MapType.TERRAIN
                else -> MapType.NORMAL
            }
        }
    }

}
