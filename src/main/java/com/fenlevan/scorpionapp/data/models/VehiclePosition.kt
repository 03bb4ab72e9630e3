/*
 * Reads a vehicle's last reported position from JSON, filling gaps with defaults.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import org.json.JSONObject

class VehiclePosition(json: JSONObject) {
    enum class VehicleStatus { MOVING, STOPPED, IDLE, OFFLINE }

    /**
     * A missing coordinate becomes 0.0, so an absent position reads as 0,0 rather than null.
     */
    val lat = json.getDoubleOrNull("lat") ?: 0.0
    val lng = json.getDoubleOrNull("lng") ?: 0.0
    /** "ALM" for an alarm, "ALT" for an alert. */
    val state = json.getStringOrNull("state")
    /**
     * An unknown or absent status counts as OFFLINE.
     */
    val status = VehicleStatus.values().firstOrNull { it.name == json.getStringOrNull("status") } ?: VehicleStatus.OFFLINE
    /**
     * Converted to Float; a missing bearing is 0.
     */
    val bearing = (json.getDoubleOrNull("bearing") ?: 0.0).toFloat()
    /** In km/h. */
    val speed = json.getDoubleOrNull("speed")
    val timestamp = json.getLongOrNull("timestamp")
}
