/*
 * Puts a CustomMapFragment in the content view on first creation. When the map reports ready, the
 * activity keeps the fragment and starts a PollManager whose every tick calls load. load fetches
 * the vehicle by the "vehicleId" extra, draws it as the only marker and moves the camera to it.
 * The poll is paused and resumed with the screen and stopped in onDestroy.
 */
package com.fenlevan.scorpionapp.ui.vehicles.vehicle

import android.os.Bundle
import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.domain.polling.PollManager
import com.fenlevan.scorpionapp.ui.map.CustomMapFragment
import com.fenlevan.scorpionapp.ui.map.markers.VehicleMapItem
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.melratec.utils.getText
import com.melratec.utils.views.DropdownToast

/** The location of the vehicle with id "vehicleId" on the map, fetched again every poll interval while shown. */
class VehicleActivity : BaseActivity(), CustomMapFragment.OnMapReadyListener {
    override fun toolbar() = CustomToolbar(this, R.string.vehicle_location_title.getText(), BackToolbarButton(this))

    /**
     * The BuildConfig interval is in seconds; times 1000 gives milliseconds.
     */
    private val poll = PollManager(VehicleActivity::class.java, BuildConfig.VEHICLE_POLL_INTERVAL * 1000L)
    var map: CustomMapFragment? = null
        private set
    /**
     * False until the first position is drawn; it decides the zoom.
     */
    private var shown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the map fragment, so adding it again would
        // stack a second one.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, CustomMapFragment()).commit()
    }

    override fun onMapReady(customMapFragment: CustomMapFragment) {
        map = customMapFragment
        // Polling starts only once the map exists, since load draws on it.
        poll.start { _, _ -> load() }
    }

    private fun load() {
        // A missing extra gives id 0.
        VehicleRepository.getVehicle(intent.getIntExtra("vehicleId", 0), false, { vehicle ->
            // An answer that comes after the screen is gone is dropped.
            if (isDestroyed) return@getVehicle
            // map is null before onMapReady. With no position, nothing is drawn and shown stays
            // false.
            val map = map ?: return@getVehicle
            val position = vehicle.position ?: return@getVehicle
            map.showItems(listOf(VehicleMapItem(vehicle)))
            // The first fix zooms to 16; later ones keep the current zoom while the camera follows
            // the vehicle.
            map.moveCamera(position.lat, position.lng, if (shown) map.getZoomLevel() else 16f)
            shown = true
        }, { DropdownToast.showGenericError() })
    }

    override fun onResume() {
        super.onResume()
        // Paused first, so that a poll started while this screen was paused does not run twice.
        poll.pause()
        poll.resume()
    }

    override fun onPause() {
        super.onPause()
        poll.pause()
    }

    override fun onDestroy() {
        // Ends polling for good, where pause only halts it until resume.
        poll.stop()
        super.onDestroy()
    }
}
