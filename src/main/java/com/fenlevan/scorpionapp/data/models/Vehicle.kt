/*
 * Reads a vehicle, with its optional tracking unit and last position, from JSON. A copy of the
 * input is kept, so toJSON returns every original key, with only odometer and batteryType
 * overwritten from their current values.
 */
package com.fenlevan.scorpionapp.data.models

import com.fenlevan.scorpionapp.data.interfaces.Model
import com.fenlevan.scorpionapp.data.util.getBooleanOrNull
import com.fenlevan.scorpionapp.data.util.getDoubleOrNull
import com.fenlevan.scorpionapp.data.util.getIntOrNull
import com.fenlevan.scorpionapp.data.util.getJSONOrNull
import com.fenlevan.scorpionapp.data.util.getLongOrNull
import com.fenlevan.scorpionapp.data.util.getStringOrNull
import org.json.JSONObject

open class Vehicle(json: JSONObject) : Model(json) {
    /**
     * string is a display label; type below matches the enum name instead, so "CAR" gives CAR but
     * "Car" gives OTHER.
     */
    enum class VehicleType(val string: String) {
        CAR("Car"), VAN("Van"), TRUCK("Truck"), MOTORBIKE("Motorbike"), OTHER("Other")
    }

    enum class BatteryType(private val value: String) {
        LEAD_ACID_12V("12VLA"), LITHIUM_12V("12VLI"), LEAD_ACID_6V("6VLA");

        /**
         * Gives the server code, e.g. LITHIUM_12V gives "12VLI", which toJSON writes and
         * fromString reads back.
         */
        override fun toString() = value

        companion object {
            /**
             * Exact, case-sensitive match on the code; null or an unknown code gives null.
             */
            fun fromString(value: String?): BatteryType? = values().firstOrNull { it.value == value }
        }
    }

    class Subscription(json: JSONObject) {
        val end = json.getStringOrNull("end")
    }

    class VehicleUnit(json: JSONObject) {
        val subscription = json.getJSONOrNull("subscription")?.let { Subscription(it) }
    }

    /** Kept as it came, so toJSON hands back what it was built from with the changes made here. */
    private val source = JSONObject(json.toString())

    val id: Int = json.getIntOrNull("id") ?: 0
    val alias = json.getStringOrNull("alias")
    val make = json.getStringOrNull("make")
    val registration = json.getStringOrNull("registration")
    val model = json.getStringOrNull("model")
    val colour = json.getStringOrNull("colour")
    val vin = json.getStringOrNull("vin")
    val description = json.getStringOrNull("description")
    val fuelType = json.getStringOrNull("fuelType")
    val unitId = json.getIntOrNull("unitId")
    val installComplete = json.getIntOrNull("installComplete")
    /**
     * avgMPG, co2 and odometer accept any JSON number, whole or not.
     */
    val avgMPG = json.getDoubleOrNull("avgMPG")
    val co2 = json.getDoubleOrNull("co2")
    var odometer = json.getDoubleOrNull("odometer")
    val lastService = json.getStringOrNull("lastService")
    /**
     * An absent or unknown type becomes OTHER rather than null.
     */
    val type = VehicleType.values().firstOrNull { it.name == json.getStringOrNull("type") } ?: VehicleType.OTHER
    var batteryType = BatteryType.fromString(json.getStringOrNull("batteryType"))
    val immobiliser = json.getBooleanOrNull("immobiliser")
    val privacyMode = json.getBooleanOrNull("privacyMode")
    val zeroSpeedMode = json.getBooleanOrNull("zeroSpeedMode")
    /**
     * Accepts a value parsed as Int or Long; anything else gives null.
     */
    val noAlertsModeEnd = json.getLongOrNull("noAlertsModeEnd")
    val garageModeEnd = json.getLongOrNull("garageModeEnd")
    val transportModeEnd = json.getLongOrNull("transportModeEnd")
    val vehicleUnit = json.getJSONOrNull("vehicleUnit")?.let { VehicleUnit(it) }
    val position = json.getJSONOrNull("position")?.let { VehiclePosition(it) }

    /**
     * Works on a fresh copy, so source is never changed; a null odometer or batteryType is written
     * as JSON null, not removed.
     */
    override fun toJSON(): JSONObject = JSONObject(source.toString())
        .put("odometer", odometer ?: JSONObject.NULL)
        .put("batteryType", batteryType?.toString() ?: JSONObject.NULL)
}
