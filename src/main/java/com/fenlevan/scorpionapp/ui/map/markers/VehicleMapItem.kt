/*
 * Builds the map item for one vehicle from its current position: its coordinates, a marker bitmap
 * and a rotation. Both helpers check the alarm and alert states before the movement status, so an
 * alarm or alert marker always gets bearing 0.
 */
package com.fenlevan.scorpionapp.ui.map.markers

import android.graphics.Bitmap
import com.fenlevan.scorpionapp.data.models.Vehicle
import com.fenlevan.scorpionapp.data.models.VehiclePosition
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.map.MapItem

/**
 * A vehicle with no position throws a NullPointerException when lat is read, before either helper
 * runs.
 */
class VehicleMapItem(val vehicle: Vehicle) : MapItem(
    vehicle,
    vehicle.position!!.lat,
    vehicle.position.lng,
    alarmMarkerFor(vehicle),
    bearingFor(vehicle)
) {

}

// Alarm ("ALM") and alert ("ALT") states take precedence over the movement status.
private fun alarmMarkerFor(vehicle: Vehicle): Bitmap {
    return if (vehicle.position?.state == "ALM") {
        BitmapBuilder.getAlarmMarker(App.instance.baseContext)
    } else if (vehicle.position?.state == "ALT") {
        BitmapBuilder.getAlertMarker(App.instance.baseContext)
    } else if (vehicle.position!!.status != VehiclePosition.VehicleStatus.MOVING) {
        // Throws if no status marker bitmap comes back for this status.
        BitmapBuilder.getStatusMarker(App.instance.baseContext, vehicle.position.status)!!
    } else {
        CustomMapMarker.paintCarMarker(App.instance.baseContext, vehicle)
    }
}

// Only the painted car marker of a moving vehicle is rotated by its bearing.
private fun bearingFor(vehicle: Vehicle): Float {
    // These state checks mirror alarmMarkerFor, which keeps the alarm and alert markers upright.
    return if (vehicle.position?.state == "ALM" || vehicle.position?.state == "ALT") {
        0f
    } else if (vehicle.position!!.status == VehiclePosition.VehicleStatus.MOVING) {
        // The bearing is shifted by minus 90 degrees: a bearing of 90 gives 0, and 0 gives -90.
        vehicle.position.bearing - 90f
    } else {
        0f
    }
}
